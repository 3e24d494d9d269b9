/*
 * Answers whether an event is switched on and builds the clerk's briefing for it, both read from
 * the config at call time rather than held. The event ids are the shared vocabulary: isEnabled
 * switches on them to pick an enabled flag, and EventInfo switches on them to pick a translation
 * key, its arguments and the matching capture mark. register puts EventInfo into Cobblemon's
 * dialogue text type map under its TYPE string, so dialogue data of that type can resolve to an
 * EventInfo whose event field selects the briefing. The private helpers turn config values into
 * text: chances into percent strings, habitat ids into names, and a mark flag into an appended
 * note.
 */
package dev.telvitor.common.cobblemonsafari.spawn;

import com.cobblemon.mod.common.api.dialogue.ActiveDialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueText;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.util.HabitatNames;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The clerk's event dialogue texts. Every event is read from {@link SafariConfig} the moment it is
 * shown, so the text always follows the current config.
 */
public final class EventDialogueTexts {
    public static final String SWARM = "swarm";
    public static final String FULL_MOON = "full_moon";
    public static final String DOWNPOUR = "downpour";
    public static final String STORM = "storm";
    public static final String HEATWAVE = "heatwave";
    public static final String AURORA = "aurora";
    public static final String EGG_NESTS = "egg_nests";

    /** Every event, in order. */
    public static final List<String> EVENTS = List.of(SWARM, FULL_MOON, DOWNPOUR, STORM, HEATWAVE, AURORA, EGG_NESTS);

    /**
     * Scale factor from a 0 to 1 chance to a percent, used only by percent().
     */
    private static final double PERCENT = 100D;

    private EventDialogueTexts() {
    }

    public static void register() {
        DialogueText.Companion.getTypes().put(EventInfo.TYPE, EventInfo.class);
    }

    /**
     * Any id outside the seven constants, including a misspelt one, reports false rather than
     * failing.
     */
    public static boolean isEnabled(@NotNull String event) {
        SafariConfig.Events triggers = SafariConfigManager.get().events;
        return switch (event) {
            case SWARM -> triggers.swarm.enabled;
            case FULL_MOON -> triggers.fullMoon.enabled;
            case DOWNPOUR -> triggers.downpour.enabled;
            case STORM -> triggers.storm.enabled;
            case HEATWAVE -> triggers.heatwave.enabled;
            case AURORA -> triggers.aurora.enabled;
            case EGG_NESTS -> triggers.eggNests.enabled;
            default -> false;
        };
    }

    /** The clerk's briefing on one event, spelled out from the live config. */
    public static final class EventInfo implements DialogueText {
        public static final String TYPE = "cobblemon_safari:event_info";

        /**
         * Filled from dialogue data; a null or unknown value makes invoke produce a plain "-".
         */
        public String event;

        @Override
        public MutableComponent invoke(@Nullable ActiveDialogue dialogue) {
            SafariConfig config = SafariConfigManager.get();
            SafariConfig.Events triggers = config.events;
            SafariConfig.Marks marks = config.capture.marks;
            String key = "cobblemon_safari.dialogue.safari_clerk.event." + event;

            // A null event is mapped to "" first because a switch on a null String throws a
            // NullPointerException.
            return switch (event == null ? "" : event) {
                case SWARM -> withMark(Component.translatable(key, percent(triggers.swarm.chance)),
                        marks.swarm, key);
                case FULL_MOON -> withMark(Component.translatable(key,
                                SafariHappenings.typeNames(triggers.fullMoon.types)),
                        marks.fullMoon, key);
                case DOWNPOUR -> withMark(Component.translatable(key,
                                percent(triggers.downpour.chance), SafariHappenings.typeNames(triggers.downpour.types)),
                        marks.downpour, key);
                case STORM -> withMark(Component.translatable(key,
                                percent(triggers.storm.chance), SafariHappenings.typeNames(triggers.storm.types),
                                habitatNames(triggers.storm.habitats)),
                        marks.storm, key);
                // Heatwave is the one event here built without withMark, so its briefing never
                // carries a mark note.
                case HEATWAVE -> Component.translatable(key, percent(triggers.heatwave.chance),
                        SafariHappenings.typeNames(triggers.heatwave.types), habitatNames(triggers.heatwave.habitats));
                case AURORA -> withMark(Component.translatable(key, percent(triggers.aurora.chance),
                                SafariHappenings.typeNames(triggers.aurora.frozenTypes),
                                SafariHappenings.typeNames(triggers.aurora.otherTypes),
                                Aurora.formatMultiplier(triggers.aurora.shinyChanceMultiplier)),
                        marks.aurora, key);
                case EGG_NESTS -> withMark(Component.translatable(key, triggers.eggNests.hatchMinutes),
                        marks.nest, key);
                default -> Component.literal("-");
            };
        }
    }

    /** Appends the event's {@code .mark} note when its mark is switched on. */
    private static @NotNull MutableComponent withMark(@NotNull MutableComponent text, boolean markOn, @NotNull String key) {
        // The note's key is the event key plus ".mark", joined to the text by a single space.
        return markOn ? text.append(" ").append(Component.translatable(key + ".mark")) : text;
    }

    /** A chance as a percent: whole numbers without a trailing {@code .0}, others with one decimal. */
    private static @NotNull String percent(double chance) {
        // Rounds to one decimal of a percent, e.g. 0.125 gives 0.125 × 100 × 10 = 125, rounded
        // 125, divided by 10 is 12.5.
        double value = Math.round(chance * PERCENT * 10D) / 10D;
        // A whole value such as 25.0 (from 0.25) prints as "25"; 12.5 prints as "12.5" with a dot
        // under Locale.ROOT.
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Joins the habitat names with ", ", in the order the config lists them.
     */
    private static @NotNull Component habitatNames(@NotNull List<String> ids) {
        MutableComponent names = Component.empty();
        boolean first = true;
        for (String id : ids) {
            if (!first) names.append(", ");
            // tryParse gives null for an id that is not a valid resource location, and that id is
            // shown as written.
            ResourceLocation biome = ResourceLocation.tryParse(id);
            names.append(biome != null ? HabitatNames.name(biome) : Component.literal(id));
            first = false;
        }
        return names;
    }
}
