package dev.telvitor.common.cobblemonsafari.capture;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.spawn.Downpour;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.HabitatEntry;
import dev.telvitor.common.cobblemonsafari.spawn.SafariHappenings;
import dev.telvitor.common.cobblemonsafari.spawn.SpawnSource;
import dev.telvitor.common.cobblemonsafari.spawn.SpecialSpawnCounter;
import dev.telvitor.common.cobblemonsafari.spawn.Swarm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Safari capture marks: a capture inside the Safari earns the marks matching the circumstances of the catch.
 *
 * The safari mark is given to every capture when enabled. Of the event marks that fire, the first in the order checked becomes the
 * active mark unless another mark was already chosen; the rest are still given.
 */
public final class SafariMark {

    /** The mark given to every Safari capture. */
    public static final ResourceLocation ID = CobblemonSafari.id("mark_safari");

    /** Captures of a species in today's featured rotation. */
    public static final ResourceLocation STAR = CobblemonSafari.id("mark_safari_star");

    /** Swarm captures. */
    public static final ResourceLocation SWARM = CobblemonSafari.id("mark_safari_swarm");

    /** Captures of Pokémon spawned by an aurora or a storm. */
    public static final ResourceLocation AURORA = CobblemonSafari.id("mark_safari_aurora");
    public static final ResourceLocation STORM = CobblemonSafari.id("mark_safari_storm");

    /** Captures made in a downpour. */
    public static final ResourceLocation DOWNPOUR = CobblemonSafari.id("mark_safari_downpour");

    /** Full-moon captures. */
    public static final ResourceLocation MOON = CobblemonSafari.id("mark_safari_moon");

    /** Captures of Pokémon that came out of the water. */
    public static final ResourceLocation ANGLER = CobblemonSafari.id("mark_safari_angler");

    /** Hatched eggs. */
    public static final ResourceLocation NEST = CobblemonSafari.id("mark_safari_nest");

    /** Ids already reported missing, so a missing mark warns once rather than once per capture. */
    private static final Set<ResourceLocation> WARNED = new HashSet<>();

    private SafariMark() {
    }

    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, SafariMark::onCaptured);
    }

    private static void onCaptured(PokemonCapturedEvent event) {
        ServerPlayer player = event.getPlayer();
        MinecraftServer server = player.getServer();
        if (server == null || !SafariDimensions.isSafari(player.level())) {
            return;
        }

        SafariConfig.Capture config = SafariConfigManager.get().capture;
        Pokemon pokemon = event.getPokemon();
        // The safari mark is given before any event mark and is kept aside as the fallback active
        // mark.
        Mark safari = config.marks.safari ? give(pokemon, ID) : null;

        // The checks below run in a fixed order: star, swarm, aurora, storm, downpour, moon,
        // angler. The first given becomes active.
        List<Mark> events = new ArrayList<>();
        SafariConfig.Marks m = config.marks;
        if (m.special && isSpecial(server, pokemon)) {
            addIfLoaded(events, give(pokemon, STAR));
        }
        // The ball entity tells where the capture happened; without a ball, the player's position is used.
        EmptyPokeBallEntity ball = event.getPokeBallEntity();
        Entity source = ball != null ? ball : player;
        if (m.swarm && Swarm.isSwarming(pokemon, source.level().getBiome(source.blockPosition()))) {
            addIfLoaded(events, give(pokemon, SWARM));
        }
        if (m.aurora && SpecialSpawnCounter.cameThrough(server, pokemon.getUuid(), SpawnSource.AURORA)) {
            addIfLoaded(events, give(pokemon, AURORA));
        }
        if (m.storm && SpecialSpawnCounter.cameThrough(server, pokemon.getUuid(), SpawnSource.STORM)) {
            addIfLoaded(events, give(pokemon, STORM));
        }
        if (m.downpour && Downpour.fallsAt(source.level(), source.blockPosition())) {
            addIfLoaded(events, give(pokemon, DOWNPOUR));
        }
        if (m.fullMoon && SafariHappenings.isFullMoon()) {
            addIfLoaded(events, give(pokemon, MOON));
        }
        if (m.angler && FishedTracker.wasFished(pokemon.getUuid())) {
            addIfLoaded(events, give(pokemon, ANGLER));
        }

        Mark active = pokemon.getActiveMark();
        // Compared by reference with the loaded safari mark. If that mark is not loaded, only a
        // missing active mark lets an event mark in.
        if (!events.isEmpty() && (active == null || active == Marks.getByIdentifier(ID))) {
            // An event mark replaces no mark or the plain safari mark; any other chosen mark stays.
            pokemon.setActiveMark(events.get(0));
        } else if (active == null && safari != null) {
            pokemon.setActiveMark(safari);
        }
    }

    /**
     * Gives a hatched Pokémon the nest mark, making it active when no mark is active yet.
     */
    public static void markHatched(Pokemon pokemon) {
        if (!SafariConfigManager.get().capture.marks.nest) {
            return;
        }
        Mark nest = give(pokemon, NEST);
        // The nest mark never replaces an active mark.
        if (nest != null && pokemon.getActiveMark() == null) {
            pokemon.setActiveMark(nest);
        }
    }

    /** Whether the captured Pokémon is in today's featured rotation. */
    private static boolean isSpecial(MinecraftServer server, Pokemon pokemon) {
        for (HabitatEntry entry : FeaturedRotation.today(server)) {
            // Species are compared by reference.
            if (entry.species() == pokemon.getSpecies()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Give the Pokémon the mark under this id, or give nothing when that mark is not loaded.
     */
    private static Mark give(Pokemon pokemon, ResourceLocation id) {
        Mark mark = Marks.getByIdentifier(id);
        if (mark == null) {
            // add returns false for an id already reported, so each missing mark warns once.
            if (WARNED.add(id)) {
                CobblemonSafari.LOGGER.warn("Safari mark {} is not loaded; it is not given", id);
            }
            return null;
        }

        pokemon.exchangeMark(mark, true);
        return mark;
    }

    private static void addIfLoaded(List<Mark> marks, Mark mark) {
        if (mark != null) {
            marks.add(mark);
        }
    }
}
