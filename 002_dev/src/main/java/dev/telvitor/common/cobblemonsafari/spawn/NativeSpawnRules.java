package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * Applies the safari's own rules to Pokémon spawned by Cobblemon's spawning in the safari
 * dimension, cancelling the spawn event when a rule rejects it.
 */
public final class NativeSpawnRules {

    /** Search radius when counting nearby individuals of the same species. */
    static final int SAME_SPECIES_RADIUS = 48;

    private NativeSpawnRules() {}

    /** Subscribe the handler to Cobblemon's spawn event. */
    public static void register() {
        // Subscribed at HIGH priority so these rules run ahead of normal-priority subscribers.
        CobblemonEvents.ENTITY_SPAWN.subscribe(Priority.HIGH, NativeSpawnRules::onSpawn);
    }

    private static void onSpawn(SpawnEvent<?> event) {
        // Only care about Pokémon entities; other entity types are not our concern.
        if (!(event.getEntity() instanceof PokemonEntity pokemonEntity)) return;

        ServerLevel level = event.getSpawnablePosition().getWorld();

        // Only intervene in safari dimensions.
        if (!SafariDimensions.isSafari(level)) return;

        SafariConfig.Spawns config = SafariConfigManager.get().spawns;
        Species species = pokemonEntity.getPokemon().getSpecies();
        // The source is decided first because the species rules and the special-spawn counter are
        // both checked per source.
        SpawnSource source = Swarm.isSwarming(pokemonEntity.getPokemon(), level.getBiome(event.getSpawnablePosition().getPosition()))
                ? SpawnSource.SWARM
                : SpawnSource.NATURAL;

        // Rule 1 — toggles + per-species allow/block list.
        if (!config.nativeSpawns
                || !PokemonSpawningRule.allowed(level.getServer())
                || !SpeciesRules.isAllowed(species, source)
                || !SpecialSpawnCounter.canSpawn(level.getServer(), species, source)) {
            // The checks short-circuit, so the counter is consulted only once the toggles and
            // species rules have passed.
            event.cancel();
            return;
        }

        // Rule 2 — same-species nearby cap.
        if (config.maxSameSpeciesNearby > 0) {
            BlockPos pos = event.getSpawnablePosition().getPosition();
            // The one-block box grows by 48 on every side, giving a 97×97×97 search cube.
            AABB area = new AABB(pos).inflate(SAME_SPECIES_RADIUS);
            // Only wild Pokémon of the identical species count; owned ones are ignored.
            int sameSpecies = level.getEntitiesOfClass(
                            PokemonEntity.class,
                            area,
                            other -> other.getPokemon().isWild() && other.getPokemon().getSpecies() == species)
                    .size();
            // A swarm may change the cap for its species. Reaching the cap already rejects: with a
            // cap of 3 and 3 nearby, the spawn is cancelled.
            if (sameSpecies >= Swarm.sameSpeciesCap(species.getResourceIdentifier().toString(), config.maxSameSpeciesNearby)) {
                event.cancel();
                return;
            }
        }

        // Recorded only after every rule has passed, so cancelled spawns are never counted.
        SpecialSpawnCounter.recordSpawn(
                level.getServer(),
                species,
                source,
                pokemonEntity.getUUID(),
                pokemonEntity.getPokemon().getUuid(),
                event.getSpawnablePosition().getPosition());
    }
}
