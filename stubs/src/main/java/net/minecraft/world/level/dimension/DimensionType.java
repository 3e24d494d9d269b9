// Stand-in for Minecraft's DimensionType: a dimension's fixed time and sky effects, and where its level is stored.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import java.util.OptionalLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, ResourceLocation effectsLocation) {
    /** The overworld in the world folder itself, the nether and end in DIM-1 and DIM1, others under dimensions/. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension == Level.OVERWORLD || dimension.equals(Level.OVERWORLD)) return worldFolder;
        if (dimension.location().equals(ResourceLocation.withDefaultNamespace("the_nether"))) return worldFolder.resolve("DIM-1");
        if (dimension.location().equals(ResourceLocation.withDefaultNamespace("the_end"))) return worldFolder.resolve("DIM1");
        return worldFolder.resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
    }
}
