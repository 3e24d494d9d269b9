/*
 * Every 20 ticks, tick first makes sure today's rotation has been drawn, then broadcasts a payload
 * to all players only when FeaturedRotation's revision differs from the last one sent. sendTo
 * sends the same kind of payload to a single joining player. Both paths go through build, which
 * reuses encoded entries cached against the revision and adds the swarm, enabled flag and timer
 * values, read fresh on every call. reset clears every field so the next check broadcasts again.
 */
package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.network.SafariFeaturedPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Pushes today's featured set and the active swarm to connected clients:
 * checked on a slow cadence and sent to everyone only when the rotation
 * revision changed.
 */
public final class FeaturedSync {

    private static final int CHECK_INTERVAL_TICKS = 20;

    private static int tickCounter;
    /**
     * Long.MIN_VALUE means nothing has been sent yet, so the first check always broadcasts.
     */
    private static long sentRevision = Long.MIN_VALUE;

    /** Encoded entries, rebuilt only when [[FeaturedRotation.revision]] changes. */
    @Nullable private static List<SafariFeaturedPayload.Entry> entries;

    private static long entriesRevision = Long.MIN_VALUE;

    private FeaturedSync() {
    }

    public static void reset() {
        tickCounter = 0;
        sentRevision = Long.MIN_VALUE;
        entries = null;
        entriesRevision = Long.MIN_VALUE;
    }

    public static void tick(MinecraftServer server) {
        // The first check happens on the twentieth call after start or reset.
        if (++tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;
        // Drawing may bump the revision, so it must happen before the revision is read or a fresh
        // draw would wait a full extra interval before being sent.
        FeaturedRotation.today(server); // ensure the rotation exists
        long revision = FeaturedRotation.revision();
        if (revision != sentRevision) {
            sentRevision = revision;
            SafariNetwork.broadcastFeatured(server, build(server));
        }
    }

    /** Latecomers get the current state as soon as they join. */
    public static void sendTo(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server != null) {
            SafariNetwork.sendFeatured(player, build(server));
        }
    }

    private static SafariFeaturedPayload build(MinecraftServer server) {
        List<HabitatEntry> today = FeaturedRotation.today(server);
        long revision = FeaturedRotation.revision();
        // Entries are cached per revision; sendTo() uses the same cache.
        if (entries == null || entriesRevision != revision) {
            // Only the rotation entries are cached; the swarm and the countdown are rebuilt on
            // every call because they change independently of the revision.
            entries = toEntries(today);
            entriesRevision = revision;
        }
        Swarm.Active active = Swarm.current(server);
        // A swarm entry always reports not special and a 0..0 level band, and lists only the
        // swarm's one biome.
        SafariFeaturedPayload.Entry swarm = active == null ? null : new SafariFeaturedPayload.Entry(
                active.species().getResourceIdentifier(), active.aspects(), active.rarity(),
                List.of(active.biome().location()), false, 0, 0);
        return new SafariFeaturedPayload(
                SafariConfigManager.get().specials.enabled,
                FeaturedRotation.millisUntilNextRotation(),
                FeaturedRotation.rotationLengthMillis(),
                entries,
                swarm);
    }

    private static List<SafariFeaturedPayload.Entry> toEntries(List<HabitatEntry> today) {
        List<SafariFeaturedPayload.Entry> converted = new ArrayList<>(today.size());
        for (HabitatEntry entry : today) {
            PokemonProperties template = entry.template();
            // Sorting the aspects through a TreeSet gives them a stable order in every payload.
            List<String> aspects = template == null ? List.of() : List.copyOf(new TreeSet<>(template.getAspects()));
            List<ResourceLocation> habitats = entry.allHabitats().stream()
                    .map(ResourceKey::location)
                    .toList();
            converted.add(new SafariFeaturedPayload.Entry(
                    entry.species().getResourceIdentifier(), aspects, entry.rarity(), habitats,
                    SpeciesRules.isSpecial(entry.species()),
                    entry.minLevel(), entry.maxLevel()));
        }
        return List.copyOf(converted);
    }
}
