/*
 * Keeps a server-wide table of safari species grouped by main habitat biome and keeps each online
 * player's client copy current. tick is polled repeatedly and, every 20th call, compares
 * FeaturedRotation.revision() with the revision last built. When they differ and the rotation
 * index is non-empty, group rebuilds the table and sendTo pushes caught/total counts per habitat
 * to every online player. The static fields are shared by every method and cleared by reset. A
 * species counts as caught when its resource identifier string is in the player's stored
 * speciesCaught set.
 */
package dev.telvitor.common.cobblemonsafari.dex;

import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.biome.SafariBiomes;
import dev.telvitor.common.cobblemonsafari.network.SafariDexPayload;
import dev.telvitor.common.cobblemonsafari.platform.Platform;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.HabitatEntry;
import dev.telvitor.common.cobblemonsafari.spawn.SpawnSource;
import dev.telvitor.common.cobblemonsafari.spawn.SpeciesRules;
import dev.telvitor.common.cobblemonsafari.stats.PlayerSafariStats;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatsStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;

/**
 * Safari species grouped by main habitat. Rebuilt whenever the featured rotation's
 * revision changes and pushed to every online player.
 */
public final class SafariDex {

    /**
     * Number of tick calls between revision checks.
     */
    private static final int CHECK_INTERVAL_TICKS = 20;

    /**
     * Replaced as a whole on each rebuild, never edited in place. Key order follows
     * SafariBiomes.SURFACE_HABITATS, and that is the order of the rows sent to players.
     */
    private static Map<ResourceKey<Biome>, List<Species>> habitats = Map.of();
    /**
     * Long.MIN_VALUE marks "nothing built yet", so the first check after load or reset rebuilds
     * for any other revision.
     */
    private static long builtRevision = Long.MIN_VALUE;
    private static int tickCounter;

    private SafariDex() {}

    /**
     * Drops the table and the revision, so the next successful check rebuilds and resends.
     */
    public static void reset() {
        habitats = Map.of();
        builtRevision = Long.MIN_VALUE;
        tickCounter = 0;
    }

    public static void tick(MinecraftServer server) {
        // Pre-increment means the 20th call after a reset passes the check and sets the counter
        // back to 0; the other 19 calls return at once.
        if (++tickCounter < CHECK_INTERVAL_TICKS) return;
        tickCounter = 0;
        long revision = FeaturedRotation.revision();
        if (revision == builtRevision) return;
        Map<ResourceLocation, HabitatEntry> index = FeaturedRotation.index(server);
        // An empty index keeps the old table and the old revision, so the same revision is tried
        // again at the next check.
        if (index.isEmpty()) return;

        habitats = group(index);
        // The revision is stored only after a successful group, which keeps a failed build
        // retryable.
        builtRevision = revision;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendTo(player);
    }

    public static Map<ResourceKey<Biome>, List<Species>> habitats() {
        return habitats;
    }

    public static int total() {
        int total = 0;
        for (List<Species> species : habitats.values()) total += species.size();
        return total;
    }

    /**
     * Players with no stats record get an empty set, so every count for them is 0.
     */
    public static Set<String> caughtBy(MinecraftServer server, ServerPlayer player) {
        PlayerSafariStats record = SafariStatsStore.get(server).find(player.getUUID());
        return record == null ? Set.of() : record.speciesCaught();
    }

    /**
     * Counts only species present in the current table; caught species outside it add nothing.
     */
    public static int caughtCount(MinecraftServer server, ServerPlayer player) {
        Set<String> caught = caughtBy(server, player);
        int count = 0;
        for (List<Species> species : habitats.values()) {
            for (Species one : species) {
                if (caught.contains(one.getResourceIdentifier().toString())) count++;
            }
        }
        return count;
    }

    /** Sends the dex to one player; does nothing while the dex is still empty. */
    public static void sendTo(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // Before the first build the table is empty and nothing is sent.
        if (server == null || habitats.isEmpty()) return;

        Set<String> caught = caughtBy(server, player);
        List<SafariDexPayload.Habitat> rows = new ArrayList<>(habitats.size());
        for (Map.Entry<ResourceKey<Biome>, List<Species>> habitat : habitats.entrySet()) {
            int count = 0;
            for (Species species : habitat.getValue()) {
                if (caught.contains(species.getResourceIdentifier().toString())) count++;
            }
            // Example: a habitat listing 12 species, 3 of them in the caught set, becomes a row of
            // (biome location, 3, 12).
            rows.add(new SafariDexPayload.Habitat(habitat.getKey().location(), count, habitat.getValue().size()));
        }
        Platform.get().sendToPlayer(player, new SafariDexPayload(List.copyOf(rows)));
    }

    private static Map<ResourceKey<Biome>, List<Species>> group(Map<ResourceLocation, HabitatEntry> index) {
        Map<ResourceKey<Biome>, List<Species>> byHabitat = new LinkedHashMap<>();
        // Seed every surface habitat so sections keep their order; empty ones are dropped below.
        for (ResourceKey<Biome> biome : SafariBiomes.SURFACE_HABITATS) byHabitat.put(biome, new ArrayList<>());

        for (HabitatEntry entry : index.values()) {
            // Entries not flagged natural never enter the dex.
            if (!entry.natural()) continue;
            Species species = entry.species();
            // Only species allowed as natural or featured spawns are listed.
            if (!SpeciesRules.isAllowed(species, SpawnSource.NATURAL)
                    && !SpeciesRules.isAllowed(species, SpawnSource.FEATURED)) continue;
            ResourceKey<Biome> main = entry.wildMainHabitat();
            if (main != null) byHabitat.get(main).add(species);
        }

        Map<ResourceKey<Biome>, List<Species>> result = new LinkedHashMap<>();
        // Sorts by national dex number, with ties broken by identifier string so the order is
        // stable between rebuilds.
        Comparator<Species> order = Comparator.comparingInt(Species::getNationalPokedexNumber)
                .thenComparing(species -> species.getResourceIdentifier().toString());
        for (Map.Entry<ResourceKey<Biome>, List<Species>> habitat : byHabitat.entrySet()) {
            // Habitats that received no species are left out of the result, which is why they were
            // seeded empty above.
            if (habitat.getValue().isEmpty()) continue;
            habitat.getValue().sort(order);
            result.put(habitat.getKey(), List.copyOf(habitat.getValue()));
        }
        return result;
    }
}
