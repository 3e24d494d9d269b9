package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.biome.SafariBiomes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * One species' presence in the park, aggregated across biomes: land habitats,
 * water habitats, template (aspects), rarity, observed level band and spawn
 * windows. Land and water habitats are kept separately; [[wildHabitats]]
 * marks those backed by a wild spawn, see [[wildMainHabitat]].
 */
public record HabitatEntry(
        Species species,
        Set<ResourceKey<Biome>> landHabitats,
        Set<ResourceKey<Biome>> waterHabitats,
        Rarity rarity,
        @Nullable PokemonProperties template,
        int minLevel,
        int maxLevel,
        /** Has a natural habitat spawn. */
        boolean natural,
        List<SpawnWindow> windows,
        /** Habitats backed by a wild spawn. */
        Set<ResourceKey<Biome>> wildHabitats) {

    /**
     * No windows means no restriction. Otherwise one window must match both the biome and spot
     * type and the level position.
     */
    public boolean canSpawnAt(ServerLevel level, BlockPos standing, Holder<Biome> biome, boolean water) {
        if (windows.isEmpty()) {
            return true;
        }
        for (SpawnWindow window : windows) {
            if (window.covers(biome, water) && window.allows(level, standing)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every habitat, land or water, in canonical park order with the main
     * habitat first.
     */
    public List<ResourceKey<Biome>> allHabitats() {
        // Main habitat first, then the rest in park order without repeating it. Habitats outside
        // SURFACE_HABITATS are never listed, and with no main habitat the list is empty.
        List<ResourceKey<Biome>> all = new ArrayList<>();
        ResourceKey<Biome> main = mainHabitat();
        if (main != null) {
            all.add(main);
        }
        for (ResourceKey<Biome> biome : SafariBiomes.SURFACE_HABITATS) {
            if (!biome.equals(main) && (landHabitats.contains(biome) || waterHabitats.contains(biome))) {
                all.add(biome);
            }
        }
        return List.copyOf(all);
    }

    /**
     * The wild main habitat: the first surface biome (canonical park order) with a wild
     * spawn on land, otherwise the first with one in water. Null when the species has
     * no wild spawn at all.
     */
    @Nullable
    public ResourceKey<Biome> wildMainHabitat() {
        // Can differ from mainHabitat(): a land habitat without a wild spawn is passed over here.
        for (ResourceKey<Biome> biome : SafariBiomes.SURFACE_HABITATS) {
            if (landHabitats.contains(biome) && wildHabitats.contains(biome)) {
                return biome;
            }
        }
        for (ResourceKey<Biome> biome : SafariBiomes.SURFACE_HABITATS) {
            if (waterHabitats.contains(biome) && wildHabitats.contains(biome)) {
                return biome;
            }
        }
        return null;
    }

    /**
     * The displayed main habitat: the first surface biome (canonical park order) where the
     * species spawns on land, otherwise the first where it spawns in water. Null when it
     * has no surface habitat.
     */
    @Nullable
    public ResourceKey<Biome> mainHabitat() {
        // Any land habitat wins over water habitats, even ones earlier in park order.
        for (ResourceKey<Biome> biome : SafariBiomes.SURFACE_HABITATS) {
            if (landHabitats.contains(biome)) {
                return biome;
            }
        }
        for (ResourceKey<Biome> biome : SafariBiomes.SURFACE_HABITATS) {
            if (waterHabitats.contains(biome)) {
                return biome;
            }
        }
        return null;
    }

    @Nullable
    public PokemonProperties template() {
        return template;
    }
}
