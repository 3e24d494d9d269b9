/*
 * Builds the lines of the day board for the server. It begins with a header, then adds one line
 * per featured species from today's rotation with its rarity and habitat names, then the start
 * message of each event that is running, and ends with the time left until the next rotation. An
 * empty rotation gives only the header and an empty note.
 */
package dev.telvitor.common.cobblemonsafari.spawn;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.util.HabitatNames;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;

/**
 * The day board: today's featured species with their habitats, then whatever events are active,
 * then the time until the next rotation.
 */
public final class FeaturedBoard {
    /**
     * Converts the rotation's millisecond countdown to whole seconds.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    private FeaturedBoard() {
    }

    /** The rotation's picks with their habitats, then whatever is happening right now. */
    public static List<Component> lines(MinecraftServer server) {
        List<HabitatEntry> specials = FeaturedRotation.today(server);
        List<Component> lines = new ArrayList<>();

        lines.add(Component.translatable(key("board.header")).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        if (specials.isEmpty()) {
            lines.add(Component.translatable(key("board.empty")).withStyle(ChatFormatting.GRAY));
            // This early return also leaves out the event messages and the rotation countdown.
            return lines;
        }

        for (HabitatEntry entry : specials) {
            lines.add(line(entry));
        }

        // Active events are listed with the same messages that announce their start.
        Swarm.Active swarm = Swarm.current(server);
        // Swarm.current returns null while no swarm is running, and nothing is added then.
        if (swarm != null) {
            lines.add(SafariHappenings.swarmMessage(swarm));
        }

        if (Downpour.isActive()) {
            lines.add(Downpour.startMessage(SafariConfigManager.get().events.downpour));
        }

        if (Storm.isActive()) {
            lines.add(Storm.startMessage(SafariConfigManager.get().events.storm));
        }

        if (Heatwave.isActive()) {
            lines.add(Heatwave.startMessage(SafariConfigManager.get().events.heatwave));
        }

        if (Aurora.isActive()) {
            lines.add(Aurora.startMessage(SafariConfigManager.get().events.aurora));
        }

        lines.add(Component.translatable(key("board.next_rotation"), untilNextRotation())
                .withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    private static Component line(HabitatEntry entry) {
        MutableComponent species = Component.translatable(entry.species().getTranslationKey()).withStyle(ChatFormatting.WHITE);
        // Species that SpeciesRules counts as special get a gold star prefix.
        if (SpeciesRules.isSpecial(entry.species())) {
            species = Component.literal("★ ").withStyle(ChatFormatting.GOLD).append(species);
        }

        List<ResourceKey<Biome>> habitats = entry.allHabitats();
        MutableComponent habitatName = Component.empty();
        // With no habitats the unknown note stands alone, since the loop below adds nothing.
        if (habitats.isEmpty()) {
            habitatName.append(Component.translatable(key("board.habitat_unknown")));
        }
        for (int i = 0; i < habitats.size(); i++) {
            // The separator goes before every habitat but the first.
            if (i > 0) {
                habitatName.append(Component.translatable(key("board.habitat_separator")));
            }
            ResourceKey<Biome> habitat = habitats.get(i);
            habitatName.append(HabitatNames.name(habitat.location()));
        }

        // The board.line translation takes species, rarity name and habitat list, with the
        // habitats styled gray.
        return Component.translatable(
                key("board.line"),
                species,
                entry.rarity().displayName(),
                habitatName.copy().withStyle(ChatFormatting.GRAY)
        );
    }

    private static String untilNextRotation() {
        // Integer division drops the remainder, e.g. 90,500 ms becomes 90 seconds.
        long seconds = FeaturedRotation.millisUntilNextRotation() / MILLIS_PER_SECOND;
        return Ticks.format(Ticks.fromSeconds(seconds));
    }

    /**
     * Prefixes every board translation key with the mod's namespace.
     */
    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
