package dev.telvitor.common.cobblemonsafari.capture;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.HabitatEntry;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Safari flee chance. A failed out-of-battle throw at a wild Safari Pokémon may arm a flee, with a base chance from the species'
 * labels or its Safari rarity that grows with each failed ball.
 *
 * An armed flee waits until the Pokémon is no longer busy, then for {@link #FLEE_DELAY_TICKS} more, before it puffs out. A battle
 * starting in the meantime cancels the flee.
 */
public final class SafariFlee {

    /** How long the flee is held off once the Pokémon is free: about one second. */
    private static final int FLEE_DELAY_TICKS = 20;

    /** Longest an armed roll is kept waiting before it is given up on. */
    private static final int MAX_WAIT_TICKS = 200;

    /** Most failed-ball tallies kept at once; the oldest is dropped beyond this. */
    private static final int FAILED_MEMORY = 512;

    /** Sound and particles played when a Pokémon flees. */
    private static final float PUFF_VOLUME = 0.6F;
    private static final float PUFF_PITCH = 1.6F;
    private static final int PUFF_PARTICLES = 20;
    private static final double PUFF_SPREAD = 0.5;
    private static final double PUFF_SPEED = 0.02;

    /** Tallies how many balls each wild encounter has survived; keyed by the Pokémon's own UUID. */
    private static final Map<UUID, Integer> FAILED_BALLS = new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, Integer> eldest) {
            return size() > FAILED_MEMORY;
        }
    };

    /**
     * Armed rolls, keyed by entity UUID and looked up through the level each tick so no entity is retained.
     */
    private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();

    private SafariFlee() {
    }

    /**
     * A rolled flee, armed on the throw and resolved in {@link #tick}.
     *
     * @param freeAt tick the delay began counting, or {@code -1} while the Pokémon is still busy
     */
    private record Pending(UUID thrower, int rolledAt, int freeAt) {
    }

    public static void register() {
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.subscribe(Priority.LOWEST, SafariFlee::onCaptureCalculated);
    }

    /** Clears the failed-ball tallies and armed rolls. */
    public static void reset() {
        FAILED_BALLS.clear();
        PENDING.clear();
    }

    private static void onCaptureCalculated(PokeBallCaptureCalculatedEvent event) {
        // Only failed throws by players are considered.
        if (!(event.getThrower() instanceof ServerPlayer player) || event.getCaptureResult().isSuccessfulCapture()) {
            return;
        }

        PokemonEntity entity = event.getPokemonEntity();
        SafariConfig.Flee config = SafariConfigManager.get().capture.flee;
        MinecraftServer server = player.getServer();
        if (!config.enabled || server == null || entity.getBattleId() != null
                || !SafariDimensions.isSafari(entity.level()) || !entity.getPokemon().isWild()) {
            return;
        }

        Pokemon pokemon = entity.getPokemon();
        // The tally grows even when the species or a shiny turns out exempt below. failedBefore
        // excludes this ball, so a first miss uses the base chance alone.
        int failedBefore = FAILED_BALLS.getOrDefault(pokemon.getUuid(), 0);
        FAILED_BALLS.put(pokemon.getUuid(), failedBefore + 1);

        Double base = baseChance(pokemon.getSpecies(), safariRarity(server, pokemon), config.rarities);
        if (base == null || (!config.shinies && pokemon.getShiny())) {
            return;
        }

        // Base 0.1 and 0.05 per failed ball give 0.2 on the third miss (failedBefore 2), capped at
        // maxChance.
        double chance = Math.min(config.maxChance, base + config.perFailedBall * failedBefore);
        // Armed, not fired: the flee itself happens in tick.
        if (entity.level().getRandom().nextDouble() < chance) {
            // A new roll on the same entity replaces the armed one, restarting its wait and delay.
            PENDING.put(entity.getUUID(), new Pending(player.getUUID(), server.getTickCount(), -1));
        }
    }

    /** Safari rarity from the featured rotation index, common when the species is not listed. */
    private static Rarity safariRarity(MinecraftServer server, Pokemon pokemon) {
        // The index is keyed by species resource id; species missing from it count as common.
        HabitatEntry entry = FeaturedRotation.index(server).get(pokemon.getSpecies().getResourceIdentifier());
        return entry == null ? Rarity.COMMON : entry.rarity();
    }

    /**
     * The base flee chance. Species labels (legendary, mythical, ultra beast, paradox) override rarity; with several, the highest
     * chance wins, and a disabled one exempts the species. Rarity is the fallback for species no label reaches.
     *
     * @return the base chance, or {@code null} when the species is exempt
     */
    private static Double baseChance(Species species, Rarity rarity, SafariConfig.FleeRarities flee) {
        Double best = null;
        for (String label : species.getLabels()) {
            SafariConfig.FleeRarity entry = switch (label) {
                case "legendary" -> flee.legendary;
                case "mythical" -> flee.mythical;
                case "ultra_beast" -> flee.ultraBeast;
                case "paradox" -> flee.paradox;
                default -> null;
            };
            if (entry == null) {
                continue;
            }
            // A disabled label exempts the species at once, even if an earlier label gave a
            // chance.
            if (!entry.enabled) {
                return null;
            }
            best = best == null ? entry.chance : Math.max(best, entry.chance);
        }
        if (best != null) {
            return best;
        }

        // The switch covers every Rarity, so entry is never null here.
        SafariConfig.FleeRarity entry = switch (rarity) {
            case COMMON -> flee.common;
            case UNCOMMON -> flee.uncommon;
            case RARE -> flee.rare;
            case ULTRA_RARE -> flee.ultraRare;
        };
        return entry.enabled ? entry.chance : null;
    }

    /** Age the armed rolls, holding each flee off until the Pokémon has been free for the delay. */
    public static void tick(MinecraftServer server) {
        // Skips the level lookup on the common tick with nothing armed.
        if (PENDING.isEmpty()) {
            return;
        }
        ServerLevel safari = SafariDimensions.level(server);
        int now = server.getTickCount();
        Iterator<Map.Entry<UUID, Pending>> pending = PENDING.entrySet().iterator();
        while (pending.hasNext()) {
            Map.Entry<UUID, Pending> flight = pending.next();
            Pending state = flight.getValue();
            // With no Safari level loaded, every armed roll is dropped.
            Entity found = safari == null ? null : safari.getEntity(flight.getKey());
            // Anything short of a living wild Pokémon, or a roll that has waited too long, ends the flight.
            if (!(found instanceof PokemonEntity entity) || !entity.isAlive() || !entity.getPokemon().isWild() || now - state.rolledAt() > MAX_WAIT_TICKS) {
                pending.remove();
            } else if (entity.getBattleId() != null) {
                // A battle start cancels the flee.
                pending.remove();
            } else if (entity.isBusy()) {
                // Still busy: the delay does not start yet.
            } else if (state.freeAt() < 0) {
                // Free now: begin the flee delay.
                flight.setValue(new Pending(state.thrower(), state.rolledAt(), now));
            } else if (now - state.freeAt() >= FLEE_DELAY_TICKS) {
                // Removed before flee runs so the entry is not handled again.
                pending.remove();
                flee(server, safari, entity, state.thrower());
            }
        }
    }

    /** The flee itself: a puff, the Pokémon is removed, and the thrower is told. */
    private static void flee(MinecraftServer server, ServerLevel level, PokemonEntity entity, UUID throwerId) {
        // Particles centre at mid-height and spread with the bounding box, so larger Pokémon give
        // a wider puff.
        double height = entity.getBbHeight();
        double width = entity.getBbWidth();
        level.sendParticles(ParticleTypes.POOF, entity.getX(), entity.getY() + height / 2.0, entity.getZ(), PUFF_PARTICLES, width * PUFF_SPREAD, height * PUFF_SPREAD, width * PUFF_SPREAD, PUFF_SPEED);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, PUFF_VOLUME, PUFF_PITCH);

        // Gone for good: its failed-ball tally is dropped.
        FAILED_BALLS.remove(entity.getPokemon().getUuid());

        // The name is read before discard, while the entity still holds its Pokémon.
        Component name = entity.getPokemon().getSpecies().getTranslatedName();
        entity.discard();

        // The thrower may have logged out; the flee still happened, there is just no one to tell.
        ServerPlayer thrower = server.getPlayerList().getPlayer(throwerId);
        if (thrower != null) {
            thrower.sendSystemMessage(Component.translatable("cobblemon_safari.capture.fled", name).withStyle(ChatFormatting.GRAY));
        }
    }
}
