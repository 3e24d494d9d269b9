// Stand-in for Minecraft's StructureType: a kind of structure and the codec its data is read with.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

public interface StructureType<S extends Structure> {
    StructureType<JigsawStructure> JIGSAW = register("jigsaw", JigsawStructure.CODEC);

    MapCodec<S> codec();

    private static <S extends Structure> StructureType<S> register(String name, MapCodec<S> codec) {
        return Registry.register(BuiltInRegistries.STRUCTURE_TYPE, ResourceLocation.withDefaultNamespace(name), () -> codec);
    }
}
