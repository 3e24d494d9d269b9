package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * One watched weather event: a trigger (may start it) and a condition (keeps it running). The event
 * can only start on the tick where the trigger turns on, and ends when the condition fails, the event
 * is disabled, or its time runs out.
 */
final class WeatherEvent {

    /**
     * Converts minutes into the seconds held by secondsLeft; each call to tick takes one second
     * off.
     */
    private static final int SECONDS_PER_MINUTE = 60;

    private final String name;
    private final Predicate<ServerLevel> trigger;
    private final Predicate<ServerLevel> condition;
    private volatile boolean active;
    /** Seconds left before the event ends. */
    private int secondsLeft;
    /** Whether the trigger held at the last tick — null when no safari level was seen. */
    private @Nullable Boolean hadTrigger;

    enum Change {NONE, STARTED, ENDED}

    /** Players who have been told the event started; only they hear that it ended. */
    private final Set<UUID> told = new HashSet<>();
    private final RandomSource random = RandomSource.create();

    WeatherEvent(String name, Predicate<ServerLevel> weather) {
        // The same predicate both starts the event and keeps it running.
        this(name, weather, weather);
    }

    WeatherEvent(String name, Predicate<ServerLevel> trigger, Predicate<ServerLevel> condition) {
        this.name = name;
        this.trigger = trigger;
        this.condition = condition;
    }

    /** Back to the inactive state. */
    void reset() {
        active = false;
        secondsLeft = 0;
        hadTrigger = null;
        told.clear();
    }

    /** Whether the event is running right now. */
    boolean isActive() {
        return active;
    }

    /**
     * One step of the event. Decides, tells the players, and returns the change.
     */
    Change tick(@Nullable ServerLevel safari, boolean enabled, double probability, int minMinutes, int maxMinutes,
                Supplier<Component> startMessage, Supplier<Component> endMessage) {
        return tick(safari, enabled, probability, minMinutes, maxMinutes, () -> true, startMessage, endMessage);
    }

    /**
     * One step of the event. Decides, tells the players, and returns the change.
     *
     * @param enabled     whether the event may run at all; false ends a running one
     * @param ready       whether a start may happen now
     */
    Change tick(@Nullable ServerLevel safari, boolean enabled, double probability, int minMinutes, int maxMinutes,
                BooleanSupplier ready, Supplier<Component> startMessage, Supplier<Component> endMessage) {
        boolean triggering = safari != null && trigger.test(safari);
        boolean kept = safari != null && condition.test(safari);
        // A start is only rolled on the tick where the trigger turns on.
        boolean arrived = Boolean.FALSE.equals(hadTrigger) && triggering;
        hadTrigger = safari == null ? null : triggering;
        Change edge = Change.NONE;
        // Short-circuit order: secondsLeft only ticks down while the condition and enabled both
        // still hold.
        if (active && (!kept || !enabled || --secondsLeft <= 0)) {
            active = false;
            edge = Change.ENDED;
            if (safari != null) {
                Component say = endMessage.get();
                for (ServerPlayer player : safari.players()) {
                    if (told.contains(player.getUUID())) SafariHappenings.tell(player, say);
                }
            }
            // Cleared even with no level, so players who heard the start do not hear an end when
            // the level is missing.
            told.clear();
        } else if (!active && arrived && kept && enabled
                && random.nextDouble() < probability
                && ready.getAsBoolean()) {
            // nextInt needs a positive bound, so maxMinutes must be at least minMinutes. For
            // example, 2 to 5 gives 2 to 5 minutes, that is 120 to 300 seconds.
            int minutes = minMinutes + random.nextInt(maxMinutes - minMinutes + 1);
            secondsLeft = minutes * SECONDS_PER_MINUTE;
            active = true;
            edge = Change.STARTED;
            CobblemonSafari.LOGGER.info("{} in the Safari for up to {} min", name, minutes);
        }
        // Players who join while the event runs are told once; told.add returns false for anyone
        // already told.
        if (active && safari != null) {
            for (ServerPlayer player : safari.players()) {
                if (told.add(player.getUUID())) SafariHappenings.tell(player, startMessage.get());
            }
        }
        return edge;
    }
}
