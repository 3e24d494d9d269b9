package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.reset.SafariMapReset;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Saved counts behind the safari's per-species spawn caps: how many of each
 * species were caught this period per source, which tracked spawns are still
 * roaming, and where they were last seen.
 *
 * <p>Matching by entity UUID (rather than counting entities of a species)
 * tells a tracked spawn apart from an independent wild Pokemon of the same
 * species standing nearby.</p>
 */
public final class SpecialSpawnCounter extends SavedData {

    /**
     * The saved data is looked up by this name; renaming it starts from empty counts.
     */
    private static final String DATA_NAME = "cobblemon_safari_special_spawns";
    /** Version written into the save. */
    private static final int SAVE_VERSION = 5;

    /**
     * Changing a key leaves the old counts unread, because load finds an empty compound under the
     * new key.
     */
    private static final String CAUGHT_NATURAL_KEY = "caught";
    private static final String CAUGHT_FEATURED_KEY = "caught_featured";
    private static final String CAUGHT_SWARM_KEY = "caught_swarm";
    private static final String CAUGHT_STORM_KEY = "caught_storm";
    private static final String CAUGHT_AURORA_KEY = "caught_aurora";

    /**
     * No data-fix type is given, so the game never upgrades this data.
     */
    private static final Factory<SpecialSpawnCounter> FACTORY = new Factory<>(
            SpecialSpawnCounter::new,
            SpecialSpawnCounter::load,
            null
    );

    /** How often the roaming spawns are looked up again. */
    private static final int SWEEP_INTERVAL_SECONDS = 5;

    /** A roaming spawn counts as gone after this many consecutive misses, so one miss is not enough. */
    private static final int MISSES_BEFORE_GONE = 2;

    /** Box searched around the last seen position of a roaming spawn. */
    private static final double SEARCH_RADIUS = 32.0;
    private static final double SEARCH_HALF_HEIGHT = 48.0;

    /**
     * Not saved, so after a restart the first sweep waits a full interval.
     */
    private static int tickCounter;

    /** Period the counts belong to; a new period wipes them. */
    private long period = Long.MIN_VALUE;

    /** Map version the roaming entries belong to; a change clears them. */
    private long mapSalt = Long.MIN_VALUE;

    /** Catches per source, keyed by species id. */
    private final Map<SpawnSource, Map<String, Integer>> caught = new EnumMap<>(SpawnSource.class);

    /** Currently-roaming spawns, keyed by entity UUID. */
    private final Map<UUID, Roaming> roaming = new LinkedHashMap<>();

    /**
     * Every source gets a map up front, so caught.get(source) is never null.
     */
    private SpecialSpawnCounter() {
        for (var source : SpawnSource.values()) {
            caught.put(source, new HashMap<>());
        }
    }

    /** Subscribes the capture counter. */
    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, SpecialSpawnCounter::onCaptured);
    }

    public static SpecialSpawnCounter get(MinecraftServer server) {
        // Kept in the overworld's storage, so the counts can be read even when the safari level is
        // absent.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Whether the species has room left for another {@code source} Pokemon.
     * A cap of zero or less means no cap.
     */
    public static boolean canSpawn(MinecraftServer server, Species species, SpawnSource source) {
        var cap = SpeciesRules.spawnCap(species, source);
        if (cap <= 0) {
            return true;
        }
        // Example: with a cap of 3, two catches plus one roaming spawn make 3, so no more may
        // spawn.
        return get(server).used(species.getResourceIdentifier().toString(), source) < cap;
    }

    /** Records a spawn as roaming. */
    public static void recordSpawn(
            MinecraftServer server,
            Species species,
            SpawnSource source,
            UUID entityId,
            UUID pokemonId,
            BlockPos pos
    ) {
        // Uncapped natural spawns are not tracked; other sources are kept even
        // without a cap so their origin can still be looked up later.
        if (source == SpawnSource.NATURAL && SpeciesRules.spawnCap(species, source) <= 0) {
            return;
        }

        var counter = get(server);
        // The period and map rollover is applied first; otherwise a later refresh would clear the
        // entry just added.
        counter.refresh();
        // Keyed by entity UUID; recording the same entity again replaces its entry.
        counter.roaming.put(entityId, new Roaming(
                species.getResourceIdentifier().toString(),
                source,
                pokemonId,
                pos.immutable()
        ));
        counter.setDirty();
    }

    /**
     * Species whose {@code source} cap is already met, counting the caught ones
     * and the ones roaming - exactly what {@link #used} sums for one candidate.
     */
    public static Set<String> speciesAtCap(MinecraftServer server, SpawnSource source) {
        var counter = get(server);
        counter.refresh();

        // Copied so that adding the roaming counts leaves the saved catches unchanged.
        var used = new HashMap<>(counter.caught.get(source));
        for (var entry : counter.roaming.values()) {
            if (entry.source == source) {
                used.merge(entry.species, 1, Integer::sum);
            }
        }

        var atCap = new HashSet<String>();
        used.forEach((species_id, count) -> {
            var identifier = ResourceLocation.tryParse(species_id);
            var species = identifier == null ? null : PokemonSpecies.getByIdentifier(identifier);
            // An id that no longer parses, or that names no species, is never reported as at cap.
            if (species == null) {
                return;
            }
            var cap = SpeciesRules.spawnCap(species, source);
            if (cap > 0 && count >= cap) {
                atCap.add(species_id);
            }
        });
        return atCap;
    }

    /** Resets the sweep timer; the saved data itself stays. */
    public static void reset() {
        tickCounter = 0;
    }

    public static void tick(MinecraftServer server) {
        // The counter restarts only at a sweep or at reset(), so a sweep runs once every
        // SWEEP_INTERVAL_SECONDS.
        if (++tickCounter < Ticks.fromSeconds(SWEEP_INTERVAL_SECONDS)) {
            return;
        }
        tickCounter = 0;

        var counter = get(server);
        counter.refresh();

        // With nothing roaming, the entity searches are skipped.
        if (counter.roaming.isEmpty()) {
            return;
        }

        var safari = SafariDimensions.level(server);
        if (safari == null) {
            // No safari level to search: leave the entries untouched.
            return;
        }

        counter.sweep(safari);
    }

    /**
     * Counts a catch made in the safari against the cap of the source that
     * spawned the Pokemon.
     */
    private static void onCaptured(PokemonCapturedEvent event) {
        var server = event.getPlayer().getServer();
        if (server == null) {
            return;
        }

        // Only catches made in the safari count.
        if (!SafariDimensions.isSafari(event.getPlayer().level())) {
            return;
        }

        var species = event.getPokemon().getSpecies();

        var counter = get(server);
        counter.refresh();

        // A Pokemon without a roaming entry counts as natural.
        var source = counter.sourceOf(event.getPokemon().getUuid());
        if (source == null) {
            source = SpawnSource.NATURAL;
        } else {
            // The caught Pokemon no longer roams, so its roaming entry is dropped.
            counter.roaming.values().removeIf(entry -> event.getPokemon().getUuid().equals(entry.pokemonId));
            counter.setDirty();
        }

        // Catches of uncapped species and sources are not counted at all.
        if (SpeciesRules.spawnCap(species, source) <= 0) {
            return;
        }

        counter.caught.get(source).merge(species.getResourceIdentifier().toString(), 1, Integer::sum);
        counter.setDirty();
    }

    /** Whether the Pokemon is a tracked spawn of the given source. */
    public static boolean cameThrough(MinecraftServer server, UUID pokemonId, SpawnSource source) {
        // An untracked Pokemon gives null and so never matches.
        return get(server).sourceOf(pokemonId) == source;
    }

    @Nullable
    private SpawnSource sourceOf(UUID pokemonId) {
        // A linear scan that returns the first match in insertion order. Entries saved without a
        // Pokemon UUID never match.
        for (var entry : roaming.values()) {
            if (pokemonId.equals(entry.pokemonId)) {
                return entry.source;
            }
        }
        return null;
    }

    private int used(String species, SpawnSource source) {
        refresh();
        // Example: 1 catch plus 2 roaming entries of this species and source gives 3.
        var count = caught.get(source).getOrDefault(species, 0);
        for (var entry : roaming.values()) {
            if (entry.source == source && entry.species.equals(species)) {
                count++;
            }
        }
        return count;
    }

    private void sweep(ServerLevel safari) {
        var changed = false;

        var iterator = roaming.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var special = entry.getValue();

            // An unloaded area is unknown, not empty - the special may be alive
            // inside it, so it is neither checked nor ever dropped.
            if (!safari.hasChunkAt(special.lastSeen)) {
                continue;
            }

            var id = entry.getKey();
            // The box reaches 32 blocks sideways and 48 blocks up and down from the last seen
            // block.
            var search = new AABB(special.lastSeen).inflate(SEARCH_RADIUS, SEARCH_HALF_HEIGHT, SEARCH_RADIUS);

            var found = safari.getEntitiesOfClass(PokemonEntity.class, search, pokemon -> pokemon.getUUID().equals(id))
                    .stream()
                    .findFirst()
                    .orElse(null);

            if (found != null) {
                // Moving the box with the Pokemon keeps it in range. One that moves beyond the box
                // between sweeps counts as a miss.
                special.lastSeen = found.blockPosition();
                special.misses = 0;
            } else if (++special.misses >= MISSES_BEFORE_GONE) {
                iterator.remove();
            }

            // Any checked entry may have a new position or miss count, so the data is marked for
            // saving.
            changed = true;
        }

        if (changed) {
            setDirty();
        }
    }

    private void refresh() {
        var currentPeriod = FeaturedRotation.period();
        // A new period wipes both the catches and the roaming entries. The Long.MIN_VALUE start
        // value makes a fresh counter adopt the current period on its first refresh.
        if (currentPeriod != period) {
            period = currentPeriod;
            caught.values().forEach(Map::clear);
            roaming.clear();
            setDirty();
        }

        // A new map drops the roaming entries but keeps the catches.
        var currentMap = SafariMapReset.salt();
        if (currentMap != mapSalt) {
            mapSalt = currentMap;
            roaming.clear();
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        nbt.putInt("version", SAVE_VERSION);
        nbt.putLong("period", period);
        nbt.putLong("map_salt", mapSalt);
        nbt.put(CAUGHT_NATURAL_KEY, caughtTag(SpawnSource.NATURAL));
        nbt.put(CAUGHT_FEATURED_KEY, caughtTag(SpawnSource.FEATURED));
        nbt.put(CAUGHT_SWARM_KEY, caughtTag(SpawnSource.SWARM));
        nbt.put(CAUGHT_STORM_KEY, caughtTag(SpawnSource.STORM));
        nbt.put(CAUGHT_AURORA_KEY, caughtTag(SpawnSource.AURORA));

        var list = new ListTag();
        roaming.forEach((id, special) -> {
            var tag = new CompoundTag();
            tag.putUUID("id", id);
            tag.putString("species", special.species);
            tag.putString("source", special.source.name());
            // Written only when present; load reads a missing one back as null.
            if (special.pokemonId != null) {
                tag.putUUID("pokemon_id", special.pokemonId);
            }
            tag.putInt("x", special.lastSeen.getX());
            tag.putInt("y", special.lastSeen.getY());
            tag.putInt("z", special.lastSeen.getZ());
            list.add(tag);
        });
        nbt.put("roaming", list);

        return nbt;
    }

    private CompoundTag caughtTag(SpawnSource source) {
        var tag = new CompoundTag();
        caught.get(source).forEach(tag::putInt);
        return tag;
    }

    private static SpecialSpawnCounter load(CompoundTag nbt, HolderLookup.Provider registries) {
        var counter = new SpecialSpawnCounter();

        // A save without these fields keeps the start value, so the first refresh adopts the
        // current period and map.
        counter.period = nbt.contains("period") ? nbt.getLong("period") : Long.MIN_VALUE;
        counter.mapSalt = nbt.contains("map_salt") ? nbt.getLong("map_salt") : Long.MIN_VALUE;
        // A missing key reads as an empty compound, which leaves that source with no catches.
        readCaught(nbt.getCompound(CAUGHT_NATURAL_KEY), counter.caught.get(SpawnSource.NATURAL));
        readCaught(nbt.getCompound(CAUGHT_FEATURED_KEY), counter.caught.get(SpawnSource.FEATURED));
        readCaught(nbt.getCompound(CAUGHT_SWARM_KEY), counter.caught.get(SpawnSource.SWARM));
        readCaught(nbt.getCompound(CAUGHT_STORM_KEY), counter.caught.get(SpawnSource.STORM));
        readCaught(nbt.getCompound(CAUGHT_AURORA_KEY), counter.caught.get(SpawnSource.AURORA));

        for (var raw : nbt.getList("roaming", Tag.TAG_COMPOUND)) {
            var tag = (CompoundTag) raw;
            var pokemonId = tag.hasUUID("pokemon_id") ? tag.getUUID("pokemon_id") : null;
            counter.roaming.put(
                    tag.getUUID("id"),
                    new Roaming(
                            tag.getString("species"),
                            readSource(tag.getString("source")),
                            pokemonId,
                            new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"))
                    )
            );
        }

        return counter;
    }

    private static void readCaught(CompoundTag tag, Map<String, Integer> into) {
        for (var species : tag.getAllKeys()) {
            into.put(species, tag.getInt(species));
        }
    }

    private static SpawnSource readSource(String name) {
        for (var source : SpawnSource.values()) {
            if (source.name().equals(name)) {
                return source;
            }
        }
        // An unknown name, such as one no longer in the enum, loads as NATURAL.
        return SpawnSource.NATURAL;
    }

    /**
     * species, source and pokemonId are fixed; lastSeen and misses are updated by each sweep.
     */
    private static final class Roaming {
        private final String species;
        private final SpawnSource source;
        @Nullable private final UUID pokemonId;
        private BlockPos lastSeen;
        private int misses;

        private Roaming(String species, SpawnSource source, @Nullable UUID pokemonId, BlockPos lastSeen) {
            this.species = species;
            this.source = source;
            this.pokemonId = pokemonId;
            this.lastSeen = lastSeen;
        }
    }
}
