package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;

import dev.telvitor.common.cobblemonsafari.capture.ThrowTracker;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.util.HabitatNames;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The safari's dynamic events: {@link Swarm}, the full moon, {@link Downpour}, {@link Storm},
 * {@link Heatwave}, {@link Aurora} and {@link EggNests}. This class advances them from one tick and
 * announces the swarm and the full moon to players in the safari.
 *
 * <p>{@link SafariHappeningsInfluence} applies the spawn weight effects; everything here is the
 * bookkeeping and the announcements. The full moon's night test is {@link ThrowTracker#isNight}.
 */
public final class SafariHappenings {

    /** How often (in server ticks) the events are advanced — once a second. */
    private static final int CHECK_INTERVAL_TICKS = 20;

    /** Minecraft's full-moon phase. */
    private static final int FULL_MOON_PHASE = 0;

    private static final float NOTICE_VOLUME = 0.8F;
    private static final float NOTICE_PITCH = 1.2F;

    /** Whether the current night is a full-moon night. */
    private static volatile boolean fullMoon;

    /** The favoured type names of the current full-moon night. */
    private static volatile Set<String> fullMoonTypes = Set.of();

    /** Server thread. The swarm a player was last told about (period|species). */
    private static final Map<UUID, String> SWARM_TOLD = new HashMap<>();

    /** Server thread. Players told about the current full-moon night — once per night. */
    private static final Set<UUID> MOON_TOLD = new HashSet<>();

    /**
     * Touched only on the server thread.
     */
    private static int tickCounter;

    private SafariHappenings() {}

    /** Clear every event and per-server cache. */
    public static void reset() {
        fullMoon = false;
        fullMoonTypes = Set.of();
        SWARM_TOLD.clear();
        MOON_TOLD.clear();
        tickCounter = 0;
        Swarm.reset();
        Downpour.reset();
        Storm.reset();
        Heatwave.reset();
        Aurora.reset();
        EggNests.reset();
    }

    /** Whether the current night is a full-moon night. */
    static boolean fullMoon() {
        return fullMoon;
    }

    /** Whether the current night is a full-moon night. */
    public static boolean isFullMoon() {
        return fullMoon;
    }

    /** The favoured type names of the current full-moon night. */
    static Set<String> fullMoonTypes() {
        return fullMoonTypes;
    }

    /** Server thread: advance the events and announce what changed. */
    public static void tick(MinecraftServer server) {
        // Work runs on every 20th call. After reset() the first run comes 20 calls later.
        if (++tickCounter < CHECK_INTERVAL_TICKS) return;
        tickCounter = 0;

        ServerLevel safari = SafariDimensions.level(server);

        // Full Moon: the vanilla full-moon phase during Cobblemon's night window.
        SafariConfig.FullMoon moon = SafariConfigManager.get().events.fullMoon;
        // A full moon needs a loaded safari, the event enabled with types, vanilla phase 0 and
        // Cobblemon's night window all at once.
        boolean moonNow = safari != null
                && moon.enabled
                && !moon.types.isEmpty()
                && safari.getMoonPhase() == FULL_MOON_PHASE
                && ThrowTracker.isNight(safari.getDayTime());
        Set<String> types = new HashSet<>();
        for (String type : moon.types) {
            types.add(type.toLowerCase(Locale.ROOT));
        }
        // The types are published before the flag, so a reader that sees the new flag also sees
        // types at least that new.
        fullMoonTypes = Set.copyOf(types);
        fullMoon = moonNow;
        // Clearing once the moon is down lets the next full-moon night announce to everyone again.
        if (!moonNow) MOON_TOLD.clear();

        // Every event is advanced even when no safari level is loaded; each receives the null.
        Downpour.tick(safari);
        Storm.tick(server, safari);
        Heatwave.tick(safari);
        Aurora.tick(server, safari);
        EggNests.tick(safari);

        Swarm.Active swarm = Swarm.current(server);
        // With no level there is nobody to tell. Both told-records keep their contents.
        if (safari == null) return;

        // The key includes the rotation period, so the same species swarming in a new period is
        // announced again.
        String swarmKey = swarm == null ? null : FeaturedRotation.period() + "|" + swarm.speciesId();
        for (ServerPlayer player : safari.players()) {
            // Each player is told once per key. Entries are never dropped on leaving, so a player
            // who rejoins during the same swarm is not told twice.
            if (swarmKey != null && !swarmKey.equals(SWARM_TOLD.get(player.getUUID()))) {
                SWARM_TOLD.put(player.getUUID(), swarmKey);
                tell(player, swarmMessage(swarm));
            }
            // Set.add returns false for a player already told, which limits the message to one per
            // player per night.
            if (moonNow && MOON_TOLD.add(player.getUUID())) {
                tell(player, moonMessage(moon.types));
            }
        }
    }

    /**
     * The swarm announcement: the species in its own rarity colour and the biome by its readable
     * name.
     */
    public static Component swarmMessage(Swarm.Active swarm) {
        Component species =
                swarm.species().getTranslatedName().copy().withStyle(swarm.rarity().color);
        Component habitat =
                HabitatNames.name(swarm.biome().location()).copy().withStyle(ChatFormatting.WHITE);
        return Component.translatable(key("events.swarm.announce"), species, habitat)
                .withStyle(ChatFormatting.GOLD);
    }

    private static Component moonMessage(List<String> typeNames) {
        return Component.translatable(key("events.full_moon.announce"), typeNames(typeNames))
                .withStyle(ChatFormatting.AQUA);
    }

    /**
     * The favoured types as readable {@code a, b} text — Cobblemon's own type names, falling back
     * to the config's words for an unknown one.
     */
    static Component typeNames(List<String> typeNames) {
        // An empty list gives empty text. ["fire", "Bogus"] gives fire's display name, then ",
        // Bogus".
        MutableComponent types = Component.empty();
        boolean first = true;
        for (String name : typeNames) {
            ElementalType type = ElementalTypes.get(name.toLowerCase(Locale.ROOT));
            if (!first) types.append(", ");
            types.append(type != null ? type.getDisplayName() : Component.literal(name));
            first = false;
        }
        return types;
    }

    /** A happening announcement, with a chime. */
    static void tell(ServerPlayer player, Component message) {
        player.sendSystemMessage(message);
        player.playNotifySound(SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, NOTICE_VOLUME, NOTICE_PITCH);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
