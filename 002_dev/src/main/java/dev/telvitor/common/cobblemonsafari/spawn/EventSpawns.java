/*
 * Shared machinery for events that bring extra pokemon near a player. drawPool narrows the
 * featured habitat index to natural entries of the wanted types that the event's Weights can reach
 * and that species rules and the exclusion list allow; pick makes a weighted draw from such a
 * pool, skipping species whose special spawn allowance is used up. spotNear searches for a loaded,
 * sky-lit, two-block-open surface position inside the park, away from houses, that also passes a
 * caller predicate. spawn turns an entry and position into a tagged entity and records it with
 * SpecialSpawnCounter, and countNear counts entities with that tag around a player.
 */
package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.telvitor.common.cobblemonsafari.park.ParkBoundary;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;
import dev.telvitor.common.cobblemonsafari.util.FormTypes;
import dev.telvitor.common.cobblemonsafari.util.Surface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The weighted picking and the planting that every event shares. The rarity weights are a
 * parameter, so each event decides how far its reach goes.
 */
final class EventSpawns {
    /** How close a planting comes to a house standing on the surface. */
    private static final int HOUSE_MARGIN = 3;

    /** The level range used when an entry doesn't say what level to spawn at. */
    private static final int FALLBACK_MIN_LEVEL = 20;
    /**
     * Together with FALLBACK_MIN_LEVEL this bounds the level when an entry's own range is unset or
     * inverted; see level().
     */
    private static final int FALLBACK_MAX_LEVEL = 40;

    /** Vertical half-extent of the box {@link #countNear} searches. */
    private static final double NEARBY_HALF_HEIGHT = 48D;

    /** How willing an event is to hand out a species. Common species have no weight at all. */
    record Weights(int uncommon, int rare, int ultraRare) {
        /**
         * Uncommon weight zero means this reach covers only rare and ultra rare entries, a rare
         * entry being three times as likely as an ultra rare one.
         */
        static final Weights RARE_FINDS = new Weights(0, 3, 1);
        /**
         * Also reaches uncommon entries, each at weight 5 against 3 and 1.
         */
        static final Weights WITH_UNCOMMON = new Weights(5, 3, 1);

        /**
         * A null rarity and any tier without a case here, such as common, weigh 0, which drops the
         * entry in both drawPool and pick.
         */
        int of(@Nullable Rarity rarity) {
            if (rarity == null) return 0;
            return switch (rarity) {
                case UNCOMMON -> uncommon;
                case RARE -> rare;
                case ULTRA_RARE -> ultraRare;
                default -> 0;
            };
        }
    }

    private EventSpawns() {
    }

    /** The natural habitats worth drawing for these types, winnowed by the event's rarity reach. */
    static @NotNull List<HabitatEntry> drawPool(@NotNull MinecraftServer server, @NotNull List<String> types,
            @NotNull List<String> excludeList, @NotNull SpawnSource source, @NotNull Weights weights) {

        // The set holds one lower-cased spelling per configured type for hasType to match against.
        Set<String> wanted = new HashSet<>();
        for (String type : types) {
            wanted.add(type.toLowerCase(Locale.ROOT));
        }
        List<SwarmRules.Exclusion> exclusions = SwarmRules.parseExclusions(excludeList);

        List<HabitatEntry> entries = new ArrayList<>();
        // The index key is the species id; it is tested against the exclusions together with the
        // properties the entry would spawn with.
        for (Map.Entry<ResourceLocation, HabitatEntry> indexed : FeaturedRotation.index(server).entrySet()) {
            HabitatEntry entry = indexed.getValue();
            if (!entry.natural()) continue;
            if (weights.of(entry.rarity()) <= 0) continue;
            if (!hasType(entry, wanted)) continue;
            if (!SpeciesRules.isAllowed(entry.species(), source)) continue;
            if (SwarmRules.isExcluded(exclusions, indexed.getKey().toString(), properties(entry))) continue;
            entries.add(entry);
        }
        // The pool is returned as an unmodifiable list.
        return List.copyOf(entries);
    }

    /** Weighted by rarity tier alone. */
    static @Nullable HabitatEntry pick(@NotNull MinecraftServer server, @NotNull List<HabitatEntry> pool,
            @NotNull SpawnSource source, @NotNull Weights weights, @NotNull RandomSource random) {

        // A bias of 1 for every entry leaves the tier weights alone to decide.
        return pick(server, pool, source, weights, entry -> 1D, random);
    }

    /** Weighted by rarity tier, then by whatever else the caller values. */
    static @Nullable HabitatEntry pick(@NotNull MinecraftServer server, @NotNull List<HabitatEntry> pool,
            @NotNull SpawnSource source, @NotNull Weights weights,
            @NotNull ToDoubleFunction<HabitatEntry> bias, @NotNull RandomSource random) {

        List<HabitatEntry> candidates = new ArrayList<>();
        List<Double> chances = new ArrayList<>();
        double total = 0D;

        for (HabitatEntry entry : pool) {
            // The chance is tier weight times bias, e.g. WITH_UNCOMMON with bias 1 gives 5, 3 and
            // 1 for one entry of each tier, a total of 9.
            double chance = weights.of(entry.rarity()) * bias.applyAsDouble(entry);
            if (chance <= 0D) continue;
            // The allowance filters before the draw, so a species at its cap never wins the roll.
            if (!SpecialSpawnCounter.canSpawn(server, entry.species(), source)) continue;
            candidates.add(entry);
            chances.add(chance);
            total += chance;
        }
        // An empty pool, all-zero chances or every species at its cap give null.
        if (total <= 0D) return null;

        // The roll falls in [0, total) and is walked down the chances: with chances 5, 3, 1 and a
        // roll of 6.2, it goes to 1.2 and then -1.8, so the second entry wins.
        double roll = random.nextDouble() * total;
        for (int i = 0; i < candidates.size(); i++) {
            roll -= chances.get(i);
            if (roll < 0D) return candidates.get(i);
        }
        // Reached only if floating-point rounding keeps the roll from dropping below zero; the
        // last candidate is taken.
        return candidates.get(candidates.size() - 1);
    }

    /** How many pokemon carrying an event's tag are already around the player. */
    static int countNear(@NotNull ServerLevel level, @NotNull ServerPlayer player, @NotNull String tag, int radius) {
        // The search box is the player's bounding box grown by radius on both horizontal axes and
        // by 48 blocks up and down.
        AABB around = player.getBoundingBox().inflate(radius, NEARBY_HALF_HEIGHT, radius);
        return level.getEntitiesOfClass(PokemonEntity.class, around, entity -> entity.getTags().contains(tag)).size();
    }

    /** A loaded open column the caller's own reckoning approves of, or null. */
    static @Nullable BlockPos spotNear(@NotNull ServerLevel level, @NotNull ServerPlayer player,
            int minDistance, int maxDistance, @NotNull Predicate<BlockPos> zone, @NotNull RandomSource random) {

        // Angle and distance are drawn uniformly, so spots fall more densely per block near
        // minDistance than near maxDistance.
        double angle = random.nextDouble() * Math.PI * 2;
        double distance = minDistance + random.nextDouble() * (maxDistance - minDistance);
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);

        // The plain coordinate checks come before any block state is read, so rejected columns
        // cost no world lookups.
        if (ParkBoundary.isOutside(x, z) || RestHouses.isNearSurfaceHouse(x, z, HOUSE_MARGIN)) return null;

        // A null from Surface.loaded ends this attempt with null.
        BlockPos feet = Surface.loaded(level, x, z);
        if (feet == null) return null;
        BlockState below = level.getBlockState(feet.below());
        // The block underfoot must be neither air nor holding fluid.
        if (below.isAir() || !below.getFluidState().isEmpty()) return null;
        // Both the feet block and the one above must be open, giving the pokemon two blocks of
        // room.
        if (!isOpen(level, feet) || !isOpen(level, feet.above())) return null;
        if (!level.canSeeSky(feet)) return null;
        // The caller's predicate is tested last, only on a position that passed every other check.
        return zone.test(feet) ? feet : null;
    }

    /** Open to the pokemon: no fluid, no collision, no fire, powder snow or berry bush. */
    static boolean isOpen(@NotNull ServerLevel level, @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // An empty collision shape lets the entity stand in the block; fire, powder snow and berry
        // bushes are refused even so.
        return state.getFluidState().isEmpty()
                && state.getCollisionShape(level, pos).isEmpty()
                && !state.is(BlockTags.FIRE)
                && !state.is(Blocks.POWDER_SNOW)
                && !state.is(Blocks.SWEET_BERRY_BUSH);
    }

    /**
     * Builds the spawn properties with a rolled level, creates the entity centred on the block
     * with a random yaw, tags it so countNear can find it, then adds it to the world.
     */
    static @Nullable PokemonEntity spawn(@NotNull ServerLevel level, @NotNull ServerPlayer player,
            @NotNull HabitatEntry entry, @NotNull BlockPos pos, @NotNull String tag,
            @NotNull SpawnSource source, @NotNull RandomSource random) {

        PokemonProperties properties = properties(entry);
        properties.setLevel(level(entry, random));

        PokemonEntity pokemonEntity = properties.createEntity(level, player);
        pokemonEntity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, random.nextFloat() * 360F, 0F);
        pokemonEntity.addTag(tag);
        // When the world refuses the entity, null is returned and nothing is recorded with
        // SpecialSpawnCounter.
        if (!level.addFreshEntity(pokemonEntity)) return null;

        SpecialSpawnCounter.recordSpawn(level.getServer(), entry.species(), source,
                pokemonEntity.getUUID(), pokemonEntity.getPokemon().getUuid(), pos);
        return pokemonEntity;
    }

    private static boolean hasType(@NotNull HabitatEntry entry, @NotNull Set<String> wanted) {
        // One matching type among the form's types is enough to admit the entry.
        for (String type : FormTypes.of(entry.species(), entry.template())) {
            if (wanted.contains(type)) return true;
        }
        return false;
    }

    private static @NotNull PokemonProperties properties(@NotNull HabitatEntry entry) {
        // Starts from the entry's template when it has one, otherwise from empty properties, and
        // always sets the species id.
        PokemonProperties properties = entry.template() != null ? entry.template().copy() : new PokemonProperties();
        properties.setSpecies(entry.species().getResourceIdentifier().toString());
        return properties;
    }

    private static int level(@NotNull HabitatEntry entry, @NotNull RandomSource random) {
        // With minLevel 0 and maxLevel 0 the range becomes 20 to 40; with minLevel 45 and maxLevel
        // 0 it becomes max(45, 40), so always 45.
        int min = entry.minLevel() > 0 ? entry.minLevel() : FALLBACK_MIN_LEVEL;
        int max = entry.maxLevel() >= min ? entry.maxLevel() : Math.max(min, FALLBACK_MAX_LEVEL);
        // nextInt's bound is max - min + 1, so both ends of the range can be rolled.
        return min + random.nextInt(max - min + 1);
    }
}
