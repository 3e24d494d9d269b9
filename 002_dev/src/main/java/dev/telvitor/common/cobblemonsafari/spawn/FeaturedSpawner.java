/*
 * Every check interval, while specials are enabled and spawning is allowed, each player in the
 * safari dimension who has a session passes a chance roll and then gets one attempt to place a
 * featured special at a random spot 20 to 48 blocks away. The spot must lie inside the park, away
 * from surface rest houses, and on loaded open ground or in water. A rarity-weighted pick among
 * today's rotation then chooses a species that lives in that biome and passes the per-species
 * limits. The spawned entity carries FEATURED_TAG, which the nearby count and the park-wide
 * uniqueness check filter on.
 */
package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.park.ParkBoundary;
import dev.telvitor.common.cobblemonsafari.park.ParkGeometry;
import dev.telvitor.common.cobblemonsafari.session.SafariSessionManager;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.Surface;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Spawns today's featured specials near players in the safari, in a habitat
 * they live in, at a level from their observed band.
 */
public final class FeaturedSpawner {

    /**
     * Entities are recognised as featured only by this tag, so changing it stops existing spawns
     * from counting toward maxAroundPlayer or the park-wide uniqueness check.
     */
    public static final String FEATURED_TAG = "cobblemon_safari.featured";

    /** Vertical half-height of the box counting specials around a player. */
    private static final double CHECK_HALF_HEIGHT = 48.0;

    /** Margin kept around surface rest houses. */
    private static final int HOUSE_MARGIN = 3;

    /**
     * Incremented on every tick call and never reset; the check only runs on calls where it is an
     * exact multiple of the configured interval converted to ticks.
     */
    private static int tickCounter;

    /**
     * Horizontal radius for counting specials around a player, and the
     * distance band a spawn spot is picked in.
     */
    private static final int NEARBY_RADIUS = 64;
    /**
     * The spawn distance is drawn uniformly from MIN_DISTANCE up to, but not including,
     * MAX_DISTANCE.
     */
    private static final int MIN_DISTANCE = 20;
    private static final int MAX_DISTANCE = 48;

    /** Level band used when an entry has no observed levels. */
    private static final int FALLBACK_MIN_LEVEL = 20;
    private static final int FALLBACK_MAX_LEVEL = 40;

    private FeaturedSpawner() {
    }

    public static void tick(MinecraftServer server) {
        tickCounter++;
        SafariConfig.Specials config = SafariConfigManager.get().specials;
        // Config is read fresh on each call, so changing checkEverySeconds or enabled takes effect
        // without a restart.
        if (!config.enabled || tickCounter % Ticks.fromSeconds(config.spawn.checkEverySeconds) != 0) {
            return;
        }
        ServerLevel safari = SafariDimensions.level(server);
        if (safari == null || safari.players().isEmpty() || !PokemonSpawningRule.allowed(server)) {
            return;
        }
        List<HabitatEntry> specials = FeaturedRotation.today(server);
        if (specials.isEmpty()) {
            return;
        }
        // Iterates over a copy because the loop adds entities to this level while it runs.
        for (ServerPlayer player : new ArrayList<>(safari.players())) {
            if (SafariSessionManager.getSession(player) == null) {
                continue; // specials only spawn for players in a session
            }
            // Written as a negated less-than so a chance of 0.3 lets roughly 30% of players
            // through, and a NaN chance lets none through.
            if (!(safari.getRandom().nextDouble() < config.spawn.chance)) {
                continue;
            }
            trySpawnNear(safari, player, specials, config);
        }
    }

    private static void trySpawnNear(
            ServerLevel level, ServerPlayer player, List<HabitatEntry> specials, SafariConfig.Specials config) {
        // The box grows the player's bounding box by 64 horizontally and 48 vertically. Specials
        // spawned for other players also count here.
        AABB around = player.getBoundingBox().inflate(NEARBY_RADIUS, CHECK_HALF_HEIGHT, NEARBY_RADIUS);
        List<PokemonEntity> nearbySpecials = level.getEntitiesOfClass(
                PokemonEntity.class, around, entity -> entity.getTags().contains(FEATURED_TAG));
        if (nearbySpecials.size() >= config.spawn.maxAroundPlayer) {
            return;
        }

        RandomSource random = level.getRandom();
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
        // Example: angle 0 and distance 30 give x = floor(playerX + 30) and z = floor(playerZ).
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
        // A spot that fails any check ends this attempt outright, with no retry at a new angle.
        if (ParkBoundary.isOutside(x, z) || RestHouses.isNearSurfaceHouse(x, z, HOUSE_MARGIN)) {
            return;
        }
        BlockPos feet = Surface.loaded(level, x, z);
        if (feet == null) {
            return;
        }
        BlockState below = level.getBlockState(feet.below());
        // Water means the block under the surface position holds fluid. Water spots skip the air
        // and openness checks and spawn inside the fluid block; land spots need solid ground below
        // and open space at feet and head height.
        boolean water = !below.getFluidState().isEmpty();
        if (!water && (below.isAir() || !EventSpawns.isOpen(level, feet) || !EventSpawns.isOpen(level, feet.above()))) {
            return;
        }
        BlockPos spawnPos = water ? feet.below() : feet;
        Holder<Biome> biome = level.getBiome(spawnPos);

        // Passing nearbySpecials lets pick reject species already present in the player's area.
        HabitatEntry entry = pick(specials, biome, water, spawnPos, nearbySpecials, level,
                player.getServer(), random);
        if (entry != null) {
            spawn(level, player, entry, spawnPos, config, random);
        }
    }

    @Nullable
    private static HabitatEntry pick(
            List<HabitatEntry> specials,
            Holder<Biome> biome,
            boolean water,
            BlockPos spawnPos,
            List<PokemonEntity> nearbySpecials,
            ServerLevel level,
            MinecraftServer server,
            RandomSource random) {
        List<HabitatEntry> candidates = new ArrayList<>();
        int totalWeight = 0;
        for (HabitatEntry entry : specials) {
            // Only the habitat set that matches the spot's medium is checked, so a species known
            // only from water habitats is never picked on land.
            boolean livesHere = (water ? entry.waterHabitats() : entry.landHabitats()).stream()
                    .anyMatch(biome::is);
            if (!livesHere
                    || !SpeciesRules.isAllowed(entry.species(), SpawnSource.FEATURED)
                    || isPresent(nearbySpecials, entry)
                    // Special species may exist only once across the park.
                    || (SpeciesRules.isSpecial(entry.species()) && isRoamingAnywhere(level, entry))
                    || !SpecialSpawnCounter.canSpawn(server, entry.species(), SpawnSource.FEATURED)
                    || !entry.canSpawnAt(level, spawnPos, biome, water)) {
                continue;
            }
            int weight = weight(entry.rarity());
            if (weight <= 0) {
                continue; // weight 0 disables the tier
            }
            candidates.add(entry);
            totalWeight += weight;
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // Weighted roll: with rare weighted 3 and ultra-rare 1, candidates [rare, ultra] give a
        // total of 4. Rolls 0 to 2 land on rare; roll 3 falls to 0 after rare, then to -1 at
        // ultra.
        int roll = random.nextInt(totalWeight);
        for (HabitatEntry entry : candidates) {
            roll -= weight(entry.rarity());
            if (roll < 0) {
                return entry;
            }
        }
        // Fallback in case the weights changed between the two passes.
        return candidates.get(candidates.size() - 1);
    }

    /**
     * Compares species by reference, matching the species object held in the entry.
     */
    private static boolean isPresent(List<PokemonEntity> entities, HabitatEntry entry) {
        for (PokemonEntity entity : entities) {
            if (entity.getPokemon().getSpecies() == entry.species()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a featured special of this species exists anywhere in the park. */
    private static boolean isRoamingAnywhere(ServerLevel level, HabitatEntry entry) {
        // Spans the whole park square at full build height, so the search covers all loaded
        // featured entities regardless of player position.
        int half = ParkGeometry.BORDER_HALF_SIZE;
        AABB parkBox = new AABB(-half, level.getMinBuildHeight(), -half,
                half, level.getMaxBuildHeight(), half);
        return !level.getEntitiesOfClass(
                PokemonEntity.class, parkBox,
                entity -> entity.getTags().contains(FEATURED_TAG)
                        && entity.getPokemon().getSpecies() == entry.species()).isEmpty();
    }

    private static int weight(Rarity rarity) {
        SafariConfig.SpawnWeights weights = SafariConfigManager.get().specials.spawn.weights;
        // The switch covers every Rarity constant, so each tier maps to its own configured weight.
        return switch (rarity) {
            case COMMON -> weights.common;
            case UNCOMMON -> weights.uncommon;
            case RARE -> weights.rare;
            case ULTRA_RARE -> weights.ultraRare;
        };
    }

    private static void spawn(
            ServerLevel level, ServerPlayer player, HabitatEntry entry, BlockPos pos, SafariConfig.Specials config,
            RandomSource random) {
        PokemonProperties properties = entry.template() != null
                ? entry.template().copy()
                : new PokemonProperties();
        // Species and level are set after the template is taken, so they override whatever the
        // template holds for those fields.
        properties.setSpecies(entry.species().getResourceIdentifier().toString());
        properties.setLevel(level(entry, config, random));

        PokemonEntity pokemonEntity = properties.createEntity(level, player);
        pokemonEntity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        pokemonEntity.addTag(FEATURED_TAG);
        // Only entities the level actually accepts are recorded with SpecialSpawnCounter, so a
        // rejected spawn never counts toward canSpawn.
        if (level.addFreshEntity(pokemonEntity)) {
            SpecialSpawnCounter.recordSpawn(level.getServer(), entry.species(), SpawnSource.FEATURED,
                    pokemonEntity.getUUID(), pokemonEntity.getPokemon().getUuid(), pos);
        }
    }

    /**
     * Rolls a level in the entry's observed band, falling back to
     * [[FALLBACK_MIN_LEVEL]] and [[FALLBACK_MAX_LEVEL]] where it has none.
     */
    private static int level(HabitatEntry entry, SafariConfig.Specials config, RandomSource random) {
        // Examples: band 0..0 gives min 20, max max(20, 40) = 40, so 20 to 40. Band 45..0 gives
        // min 45, max max(45, 40) = 45, so always 45. Band 12..18 stays 12 to 18, inclusive
        // through nextInt(max - min + 1).
        int min = entry.minLevel() > 0 ? entry.minLevel() : FALLBACK_MIN_LEVEL;
        int max = entry.maxLevel() >= min ? entry.maxLevel() : Math.max(min, FALLBACK_MAX_LEVEL);
        return min + random.nextInt(max - min + 1);
    }
}
