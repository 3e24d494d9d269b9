// Stand-in for Minecraft's LocationPredicate: where something happened (only the dimension is checked).
package net.minecraft.advancements.critereon;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public record LocationPredicate(Optional<ResourceKey<Level>> dimension) {
    /**
     * Checks only the dimension and ignores x, y and z; Minecraft's also tests the position, biome
     * and block.
     */
    public boolean matches(ServerLevel level, double x, double y, double z) {
        return dimension.map(d -> d.equals(level.dimension())).orElse(true);
    }

    public static class Builder {
        private Optional<ResourceKey<Level>> dimension = Optional.empty();

        public static Builder inDimension(ResourceKey<Level> dimension) {
            Builder builder = new Builder();
            builder.dimension = Optional.of(dimension);
            return builder;
        }

        public LocationPredicate build() { return new LocationPredicate(dimension); }
    }
}
