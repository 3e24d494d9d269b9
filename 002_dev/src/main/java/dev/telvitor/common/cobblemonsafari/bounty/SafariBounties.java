package dev.telvitor.common.cobblemonsafari.bounty;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.properties.HiddenAbilityProperty;

import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.capture.ThrowTracker;
import dev.telvitor.common.cobblemonsafari.config.BountyKindSettings;
import dev.telvitor.common.cobblemonsafari.config.BountyKinds;
import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.network.SafariBountiesPayload;
import dev.telvitor.common.cobblemonsafari.platform.Platform;
import dev.telvitor.common.cobblemonsafari.points.SafariPoints;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;
import dev.telvitor.common.cobblemonsafari.spawn.FeaturedRotation;
import dev.telvitor.common.cobblemonsafari.spawn.HabitatEntry;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;
import dev.telvitor.common.cobblemonsafari.world.SafariWorldState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Daily missions shared by the whole server, drawn from the rotation period and the world's rotation salt. Progress
 * is per player (see {@link SafariBountyStore.Progress} and {@link SafariBountyStore}): every player works the same
 * set, but their progress and rewards are their own.
 */
public final class SafariBounties {

    /** Mixed into the day seed so missions are not drawn from the same stream as the featured rarities. */
    private static final long SEED_MIX = 0x5AFAB0B71E5L;

    /** Maximum number of bounties on offer. */
    public static final int MAX_MISSIONS = 8;

    /** Extra variant of the seed mix for re-rolls inside the same rotation (distinct but still shared). */
    private static final long SWAP_SEED_MIX = 0x5AF0C1E7L;

    /** How often (in ticks) the generation is checked against the day's rotation. */
    private static final int CHECK_INTERVAL_TICKS = 20;

    /** Maximum number of draws tried when the picked kind does not work out, before trying another one. */
    private static final int DRAW_ATTEMPTS = 20;

    /** Minimum number of species that must live in a biome for it to be targetable by a habitat mission. */
    private static final int MIN_HABITAT_SPECIES = 3;

    /** Granularity of the "reach level X" missions: thresholds are rounded to a multiple of this value. */
    private static final int LEVEL_STEP = 5;

    /** The missions on offer today. Identical for the whole server (content, not progress). */
    private static List<Bounty> current = List.of();

    /** Period for which {@link #current} was generated. */
    private static long currentPeriod = Long.MIN_VALUE;

    /** Rotation revision for which {@link #current} was generated. */
    private static long currentRevision = Long.MIN_VALUE;

    /** Throttling of the per-player HUD synchronisation. */
    private static int tickCounter;

    /** Last set of missions broadcast to the HUD. */
    private static List<Bounty> sent;

    private SafariBounties() {
    }

    /** Wires the capture listeners. */
    public static void register() {
        // Lowest priority means listeners at higher priorities see the capture first.
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.LOWEST, SafariBounties::onCaptured);
        CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.subscribe(Priority.LOWEST, SafariBounties::onFished);
    }

    /** Clears the generated missions (server shutdown / reboot), so the next request regenerates them. */
    public static void reset() {
        current = List.of();
        currentPeriod = Long.MIN_VALUE;
        currentRevision = Long.MIN_VALUE;
        tickCounter = 0;
        // Clearing sent makes the next tick broadcast again, even if the redrawn list is equal to
        // the old one.
        sent = null;
        BountyPool.invalidate();
    }

    // ===================================================================================
    // Generation
    // ===================================================================================

    /** The missions available for the local day, for everyone. Generated on first call, then stable for the day. */
    public static List<Bounty> today(MinecraftServer server) {
        SafariConfig.Missions config = SafariConfigManager.get().missions;
        // A count of zero turns missions off in the same way as the enabled flag.
        if (!config.enabled || config.count == 0) {
            return List.of();
        }
        long period = FeaturedRotation.period();
        FeaturedRotation.today(server); // advances the rotation when a new period starts
        // The revision is read after the call above, so a rotation advanced by that call is picked
        // up by this same request.
        long revision = FeaturedRotation.revision();
        // An empty list is redrawn on every call. A day that produced no missions is therefore
        // retried rather than fixed for the rest of the period.
        if (period != currentPeriod || revision != currentRevision || current.isEmpty()) {
            if (revision != currentRevision) {
                // The featured rolls were re-rolled: drop the per-day memoisation of the pool.
                BountyPool.invalidate();
            }
            current = draw(server, period, config);
            currentPeriod = period;
            currentRevision = revision;
        }
        return current;
    }

    /** The bounties a given player works on today: the shared rolls, with their re-rolls applied. */
    public static List<Bounty> missionsOf(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return List.of();
        }
        List<Bounty> shared = today(server);
        return missionsOf(shared, progressOf(server, player, shared));
    }

    /** {@code shared} with the re-rolls of {@code progress} applied on top — a cheap projection, no generation. */
    private static List<Bounty> missionsOf(List<Bounty> shared, SafariBountyStore.Progress progress) {
        if (progress.swapped.isEmpty()) {
            // With no swaps, the shared list itself is returned. Callers must treat it as
            // read-only.
            return shared;
        }
        List<Bounty> mine = new ArrayList<>(shared);
        // The swapped map goes from slot index to replacement. Each entry overwrites that slot in
        // a copy, and the shared list is left as is.
        progress.swapped.forEach(mine::set);
        return List.copyOf(mine);
    }

    /** The player's progress on {@code shared}, resetting them when the missions of the day changed. */
    private static SafariBountyStore.Progress progressOf(MinecraftServer server, ServerPlayer player,
            List<Bounty> shared) {
        // This reads currentPeriod instead of taking the period as an argument, so today() must
        // have run just before. Every caller does this by passing its result as shared.
        return SafariBountyStore.get(server).progress(player.getUUID(), currentPeriod, shared.size());
    }

    // ===================================================================================
    // Synchronisation with the HUD
    // ===================================================================================

    /** Pushes every player's HUD when, or because, their mission set changed. */
    public static void tick(MinecraftServer server) {
        // Once every 20 ticks is about once a second at the normal 20 ticks per second.
        if (++tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;
        // Generating the missions redraws them when the period or the rotation changed, so the change is
        // detected right away.
        List<Bounty> bounties = today(server);
        // List equality compares the missions one by one. Because sent starts null, the first
        // check after start or reset always broadcasts. Per-player progress changes are pushed
        // separately through sendTo.
        if (bounties.equals(sent)) {
            return;
        }
        sent = bounties;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendTo(player);
        }
    }

    /** Sends the player's HUD: the missions they are working on and their progress on them. */
    public static void sendTo(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        List<Bounty> shared = today(server);
        SafariBountyStore.Progress progress = progressOf(server, player, shared);
        List<Integer> counts = new ArrayList<>(shared.size());
        for (int count : progress.counts) {
            counts.add(count);
        }
        SafariConfig.Missions config = SafariConfigManager.get().missions;
        Platform.get().sendToPlayer(player, new SafariBountiesPayload(config.enabled, missionsOf(shared, progress), counts));
    }

    // ===================================================================================
    // Display
    // ===================================================================================

    /** Chat lines describing the missions of the day for {@code player}. */
    public static List<Component> lines(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        List<Component> lines = new ArrayList<>();
        List<Bounty> shared = server != null ? today(server) : List.of();
        if (shared.isEmpty()) {
            lines.add(Component.translatable(key("bounty.none")).withStyle(ChatFormatting.GRAY));
            return lines;
        }
        SafariBountyStore.Progress progress = progressOf(server, player, shared);
        List<Bounty> bounties = missionsOf(shared, progress);
        lines.add(Component.translatable(key("bounty.header")).withStyle(ChatFormatting.GOLD));
        for (int i = 0; i < bounties.size(); i++) {
            Bounty bounty = bounties.get(i);
            boolean done = progress.counts[i] >= bounty.count();
            lines.add(Component.literal(done ? "✔ " : "• ")
                .append(bounty.describe())
                .append(Component.literal(" " + Math.min(progress.counts[i], bounty.count()) + "/" + bounty.count()))
                .append(Component.translatable(key("bounty.reward"), SafariPointsIcon.amount(bounty.reward())).withStyle(ChatFormatting.GOLD))
                .withStyle(done ? ChatFormatting.GREEN : ChatFormatting.WHITE));
        }
        int bonus = SafariConfigManager.get().missions.allMissionsBonusPoints;
        if (bonus > 0) {
            lines.add(Component.translatable(key("bounty.all_done_hint"), SafariPointsIcon.amount(bonus))
                .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    // ===================================================================================
    // Re-rolls
    // ===================================================================================

    /** True when the player can still re-roll at least one of their missions. */
    public static boolean canSwapAny(ServerPlayer player) {
        List<Bounty> mine = missionsOf(player);
        for (int slot = 0; slot < mine.size(); slot++) {
            if (canSwap(player, slot)) {
                return true;
            }
        }
        return false;
    }

    /** True when {@code player} can swap the mission on {@code slot} right now. */
    public static boolean canSwap(ServerPlayer player, int slot) {
        MinecraftServer server = player.getServer();
        SafariConfig.Missions config = SafariConfigManager.get().missions;
        // A perRotation of zero turns swapping off even when it is enabled.
        if (server == null || !config.swap.enabled || config.swap.perRotation == 0) {
            return false;
        }
        List<Bounty> shared = today(server);
        if (slot < 0 || slot >= shared.size()) {
            return false;
        }
        SafariBountyStore.Progress progress = progressOf(server, player, shared);
        // Completed missions cannot be swapped, and the quota for the rotation must not be used
        // up.
        return progress.swaps < config.swap.perRotation
            && progress.counts[slot] < missionsOf(shared, progress).get(slot).count();
    }

    /** Re-rolls the mission on {@code slot} for {@code player}. Returns true when the selection changed. */
    public static boolean swap(ServerPlayer player, int slot) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return false;
        }
        SafariConfig.Missions config = SafariConfigManager.get().missions;
        if (!canSwap(player, slot)) {
            // "none_left" is shown only when swapping is on and the quota is spent. Every other
            // refusal, such as a bad slot, a completed mission or swapping turned off, gets the
            // generic message.
            String reason = config.swap.enabled && swapsLeft(player) == 0 ? "bounty.swap.none_left" : "bounty.swap.unavailable";
            player.sendSystemMessage(Component.translatable(key(reason)).withStyle(ChatFormatting.RED));
            return false;
        }

        List<Bounty> shared = today(server);
        SafariBountyStore store = SafariBountyStore.get(server);
        SafariBountyStore.Progress progress = progressOf(server, player, shared);
        List<Bounty> mine = missionsOf(shared, progress);

        // The seed mixes the period, world salt, player UUID, slot and swap count, so each player
        // gets their own replacements while a given player, slot and swap count always draw the
        // same one within a period. Because the swap count is shifted in, every successful swap
        // moves the next attempt on that slot to a different stream.
        Random random = new Random(currentPeriod * 31L
            ^ SafariWorldState.get(server).rotationSalt()
            ^ SWAP_SEED_MIX
            ^ player.getUUID().getMostSignificantBits()
            ^ player.getUUID().getLeastSignificantBits() * 17L
            ^ ((long) slot << 40)
            ^ ((long) progress.swaps << 48));
        // The player's full current list is passed as taken, so the replacement never duplicates
        // any mission they hold, including the one being replaced. That slot's kind also counts as
        // taken, so other kinds are tried first.
        Bounty replacement = drawOne(server, random, config, mine);
        if (replacement == null) {
            player.sendSystemMessage(Component.translatable(key("bounty.swap.no_other")).withStyle(ChatFormatting.RED));
            return false;
        }

        // Points are spent only after a replacement was found, so a player is never charged when
        // there is nothing else to offer.
        if (config.swap.cost > 0 && !SafariPoints.spend(player, config.swap.cost)) {
            player.sendSystemMessage(
                Component.translatable(key("bounty.swap.no_points"), SafariPointsIcon.amount(config.swap.cost))
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        SafariStatistics.add(player, SafariStatistics.POINTS_SPENT, config.swap.cost);

        // Order matters here: the slot gets its replacement, its progress is cleared so counts
        // from the old mission do not carry over, and the quota is consumed only on success.
        progress.swapped.put(slot, replacement);
        progress.clearSlot(slot);
        progress.swaps++;
        store.changed();

        SafariAdvancements.fire(player, "mission_swap");
        player.sendSystemMessage(Component.translatable(key("bounty.swap.done"),
                replacement.describe(), SafariPointsIcon.amount(replacement.reward()))
            .withStyle(ChatFormatting.GREEN));
        sendTo(player);
        return true;
    }

    /** How many re-rolls {@code player} has left in the current rotation (0 when re-rolling is off). */
    public static int swapsLeft(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return 0;
        }
        SafariBountyStore.Progress progress = progressOf(server, player, today(server));
        return Math.max(0, SafariConfigManager.get().missions.swap.perRotation - progress.swaps);
    }

    // ===================================================================================
    // Capture detection
    // ===================================================================================

    private static void onCaptured(PokemonCapturedEvent event) {
        ServerPlayer player = event.getPlayer();
        MinecraftServer server = player.getServer();
        if (server == null || !SafariDimensions.isSafari(player.level())) {
            return;
        }
        // A one-element array lets the lambda fill the capture lazily. It is built at most once
        // per event, and only when an unfinished mission is tested. The species supplier below
        // only runs after the matcher has filled it.
        Capture[] capture = new Capture[1];
        advance(server, player,
            (bounty, seen) -> {
                if (capture[0] == null) {
                    capture[0] = Capture.of(server, player, event);
                }
                return matches(bounty, capture[0], seen);
            },
            () -> capture[0].speciesId);
    }

    private static void onFished(BobberSpawnPokemonEvent.Post event) {
        if (!(event.getBobber().getPlayerOwner() instanceof ServerPlayer player)) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null || !SafariDimensions.isSafari(player.level())) {
            return;
        }
        // A bite only advances fishing bounties; catching the fished Pokémon goes through the capture listener.
        advance(server, player, (bounty, seen) -> bounty.kind() == BountyKind.FISHING, () -> "");
    }

    /**
     * Everything a mission can look at about a capture, resolved once per event (and only when a running mission
     * actually needs it) rather than re-derived for every slot.
     */
    private record Capture(Pokemon pokemon, String speciesId, boolean featured, boolean inBattle,
            boolean night, String biome) {

        static Capture of(MinecraftServer server, ServerPlayer player, PokemonCapturedEvent event) {
            Pokemon pokemon = event.getPokemon();
            Species species = pokemon.getSpecies();
            // Species are compared by identity against today's featured entries.
            boolean featured = FeaturedRotation.today(server).stream().anyMatch(entry -> entry.species() == species);
            EmptyPokeBallEntity ball = event.getPokeBallEntity();
            // A null result, meaning the throw is not known, counts as out of battle.
            Boolean inBattle = ThrowTracker.wasInBattle(ball);
            // Biome and night are taken at the ball's position when there is one, otherwise at the
            // player's.
            Entity source = ball != null ? ball : player;
            String biome = source.level().getBiome(source.blockPosition())
                .unwrapKey().map(key -> key.location().toString()).orElse("");
            return new Capture(pokemon, species.getResourceIdentifier().toString(), featured,
                Boolean.TRUE.equals(inBattle), ThrowTracker.isNight(source), biome);
        }
    }

    /** Advances every mission for which {@code matcher} is satisfied by one encounter, then pays completion. */
    private static void advance(MinecraftServer server, ServerPlayer player,
            BiPredicate<Bounty, Set<String>> matcher, Supplier<String> speciesId) {
        List<Bounty> shared = today(server);
        if (shared.isEmpty()) {
            return;
        }
        SafariBountyStore store = SafariBountyStore.get(server);
        SafariBountyStore.Progress progress = progressOf(server, player, shared);
        List<Bounty> bounties = missionsOf(shared, progress);

        boolean moved = false;
        for (int i = 0; i < bounties.size(); i++) {
            Bounty bounty = bounties.get(i);
            // Completed slots are skipped before the matcher runs, so a count never passes its
            // target and a mission is completed at most once. If every slot is done, no capture
            // data is resolved.
            if (progress.counts[i] >= bounty.count() || !matcher.test(bounty, progress.seen.get(i))) {
                continue;
            }
            // The species is recorded so a later capture of the same species does not advance a
            // "different species" mission again.
            if (bounty.kind() == BountyKind.DIFFERENT) {
                progress.seen.get(i).add(speciesId.get());
            }
            progress.counts[i]++;
            moved = true;
            if (progress.counts[i] >= bounty.count()) {
                complete(player, bounty);
            }
        }
        if (!moved) {
            return;
        }

        // The bonus check only runs when some mission moved on this encounter. The bonusPaid flag
        // keeps the bonus to one payment for the player's progress.
        if (!progress.bonusPaid && allDone(bounties, progress)) {
            progress.bonusPaid = true;
            SafariAdvancements.fire(player, "all_missions");
            int bonus = SafariConfigManager.get().missions.allMissionsBonusPoints;
            if (bonus > 0) {
                // The message and statistics use the amount add() reports, not the configured
                // bonus.
                int added = SafariPoints.add(player, bonus);
                SafariStatistics.add(player, SafariStatistics.POINTS_EARNED, added);
                player.sendSystemMessage(Component.translatable(key("bounty.all_done"), SafariPointsIcon.amount(added))
                    .withStyle(ChatFormatting.GOLD));
            }
        }
        // The store is marked changed and the HUD refreshed only after progress actually moved.
        store.changed();
        sendTo(player);
    }

    /** True when the capture satisfies the bounty, given the species the player already counted for it. */
    private static boolean matches(Bounty bounty, Capture capture, Set<String> seen) {
        Pokemon pokemon = capture.pokemon;
        return switch (bounty.kind()) {
            case TYPE -> {
                for (ElementalType type : pokemon.getTypes()) {
                    if (type.getName().equals(bounty.target())) {
                        yield true;
                    }
                }
                yield false;
            }
            case SPECIES -> capture.speciesId.equals(bounty.target());
            case SPECIAL -> capture.featured;
            case HABITAT -> capture.biome.equals(bounty.target());
            case ANY -> true;
            case DIFFERENT -> !seen.contains(capture.speciesId);
            case OUT_OF_BATTLE -> !capture.inBattle;
            case NIGHT -> capture.night;
            // Only a final stage with a pre-evolution counts, so single-stage species never match.
            case EVOLVED -> pokemon.getSpecies().getEvolutions().isEmpty() && pokemon.getSpecies().getPreEvolution() != null;
            case LEVEL -> pokemon.getLevel() >= bounty.level();
            case HIDDEN_ABILITY -> new HiddenAbilityProperty(true).matches(pokemon);
            case SHINY -> pokemon.getShiny();
            // Fishing bounties are advanced by the bite, not by a capture.
            case FISHING -> false;
        };
    }

    private static void complete(ServerPlayer player, Bounty bounty) {
        int added = SafariPoints.add(player, bounty.reward());
        SafariStatistics.add(player, SafariStatistics.POINTS_EARNED, added);
        SafariStatistics.increment(player, SafariStatistics.MISSIONS_COMPLETED);
        player.sendSystemMessage(Component.translatable(key("bounty.completed"),
                bounty.describe(), SafariPointsIcon.amount(added))
            .withStyle(ChatFormatting.GREEN));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.2F);
        if (bounty.kind() == BountyKind.OUT_OF_BATTLE) {
            SafariAdvancements.fire(player, "mission_out_of_battle");
        }
    }

    private static boolean allDone(List<Bounty> bounties, SafariBountyStore.Progress progress) {
        for (int i = 0; i < bounties.size(); i++) {
            if (progress.counts[i] < bounties.get(i).count()) {
                return false;
            }
        }
        return true;
    }

    // ===================================================================================
    // Generation
    // ===================================================================================

    /** Draws the day's missions from the (deterministic) day seed. */
    private static List<Bounty> draw(MinecraftServer server, long period, SafariConfig.Missions config) {
        long salt = SafariWorldState.get(server).rotationSalt();
        // The same period and world salt always give the same missions, so they stay the same
        // across restarts. SEED_MIX keeps this stream apart from the featured draw.
        Random random = new Random(period * 31L ^ salt ^ SEED_MIX);

        List<Bounty> chosen = new ArrayList<>();
        // The loop stops early when drawOne returns null, so the day may offer fewer than
        // config.count missions.
        while (chosen.size() < config.count) {
            Bounty next = drawOne(server, random, config, chosen);
            if (next == null) {
                break; // nothing left that the configuration and the live content allow
            }
            chosen.add(next);
        }
        return List.copyOf(chosen);
    }

    /** Draws one mission distinct from everything in {@code taken}. */
    private static Bounty drawOne(MinecraftServer server, Random random, SafariConfig.Missions config, List<Bounty> taken) {
        Set<BountyKind> takenKinds = new HashSet<>();
        taken.forEach(bounty -> takenKinds.add(bounty.kind()));
        List<BountyKind> fresh = new ArrayList<>();
        List<BountyKind> all = new ArrayList<>();
        for (BountyKind kind : config.allowedKinds) {
            // Kinds with zero or negative weight are dropped here. This keeps the total in
            // pickKind positive, which nextInt requires.
            if (config.kinds.of(kind).weight <= 0) {
                continue;
            }
            all.add(kind);
            if (!takenKinds.contains(kind)) {
                fresh.add(kind);
            }
        }

        BountyPool pool = BountyPool.of(server, config.speciesFilter);

        // Kinds not taken yet first; when none of them yields anything new, fall back to every allowed kind.
        Bounty bounty = drawFrom(server, random, config, pool, fresh, taken);
        if (bounty == null) {
            bounty = drawFrom(server, random, config, pool, all, taken);
        }
        return bounty;
    }

    /** Draws one mission among {@code kinds}, avoiding duplicates of {@code taken}. */
    private static Bounty drawFrom(MinecraftServer server, Random random, SafariConfig.Missions config,
            BountyPool pool, List<BountyKind> kinds, List<Bounty> taken) {
        List<BountyKind> left = new ArrayList<>(kinds);
        while (!left.isEmpty()) {
            BountyKind kind = pickKind(random, config.kinds, left);
            // Up to DRAW_ATTEMPTS candidates are tried per kind, since a kind with few possible
            // targets may keep producing duplicates of taken missions.
            for (int attempt = 0; attempt < DRAW_ATTEMPTS; attempt++) {
                Bounty candidate = make(server, random, config.kinds, pool, kind);
                if (candidate == null) {
                    break; // this kind cannot produce anything for the current content
                }
                if (taken.stream().noneMatch(candidate::sameAs)) {
                    return candidate;
                }
            }
            // This removes by value, not by index. The next pick is then weighted over the kinds
            // that are left.
            left.remove(kind); // exhausted or unavailable: try another kind
        }
        return null;
    }

    /** Weighted kind selection among {@code kinds}. */
    private static BountyKind pickKind(Random random, BountyKinds settings, List<BountyKind> kinds) {
        int total = 0;
        for (BountyKind kind : kinds) {
            total += settings.of(kind).weight;
        }
        // nextInt needs a positive bound. This holds because drawFrom only calls with a non-empty
        // list and drawOne only passes kinds with positive weight.
        int roll = random.nextInt(total);
        for (BountyKind kind : kinds) {
            roll -= settings.of(kind).weight;
            if (roll < 0) {
                return kind;
            }
        }
        return kinds.get(kinds.size() - 1);
    }

    /** Builds a mission of {@code kind}, or null when nothing can honour it with the current content. */
    private static Bounty make(MinecraftServer server, Random random, BountyKinds settings, BountyPool pool, BountyKind kind) {
        BountyKindSettings tuning = settings.of(kind);
        return switch (kind) {
            case TYPE -> {
                String type = weighted(random, pool.typeWeights);
                yield type == null ? null : counted(random, kind, type, tuning);
            }
            case SPECIES -> {
                if (pool.species.isEmpty()) {
                    yield null;
                }
                Species species = pool.species.get(random.nextInt(pool.species.size()));
                BountyKinds.SpeciesBounty speciesTuning = settings.species;
                Rarity rarity = pool.rarity.get(species);
                // Any rarity other than COMMON or UNCOMMON, including a species with no rarity
                // recorded, uses the rare count.
                int count = rarity == Rarity.COMMON ? speciesTuning.commonCount
                    : rarity == Rarity.UNCOMMON ? speciesTuning.uncommonCount : speciesTuning.rareCount;
                yield new Bounty(kind, species.getResourceIdentifier().toString(), count, tuning.rewardFor(count));
            }
            case SPECIAL -> {
                List<HabitatEntry> specials = FeaturedRotation.today(server);
                if (specials.isEmpty()) {
                    yield null; // no featured species today: no special missions
                }
                // The count is capped by the number of featured species. Example: a roll of 5 with
                // 3 featured species gives a count of 3, and the reward is computed from 3.
                int count = Math.min(counted(random, kind, "", tuning).count(), specials.size());
                yield new Bounty(kind, "", count, tuning.rewardFor(count));
            }
            case HABITAT -> {
                List<String> habitats = new ArrayList<>();
                pool.habitats.forEach((biome, count) -> {
                    // Biomes with fewer than MIN_HABITAT_SPECIES species are left out as targets.
                    if (count >= MIN_HABITAT_SPECIES) {
                        habitats.add(biome.location().toString());
                    }
                });
                yield habitats.isEmpty() ? null : counted(random, kind, habitats.get(random.nextInt(habitats.size())), tuning);
            }
            case ANY, OUT_OF_BATTLE, NIGHT, HIDDEN_ABILITY, SHINY -> pool.species.isEmpty() ? null : counted(random, kind, "", tuning);
            case DIFFERENT -> {
                if (pool.species.isEmpty()) {
                    yield null;
                }
                // The count is capped by the pool size, so the mission stays completable. Example:
                // a roll of 8 with 6 species in the pool gives 6.
                int count = Math.min(counted(random, kind, "", tuning).count(), pool.species.size());
                yield new Bounty(kind, "", count, tuning.rewardFor(count));
            }
            case EVOLVED -> pool.evolved.isEmpty() ? null : counted(random, kind, "", tuning);
            case LEVEL -> {
                int highest = 0;
                for (int level : pool.maxLevel.values()) {
                    highest = Math.max(highest, level);
                }
                BountyKinds.LevelBounty levelTuning = settings.level;
                int top = Math.min(levelTuning.maxLevel, highest);
                if (top < 1) {
                    yield null;
                }
                // When minLevel is above the reachable top, bottom collapses to top and the
                // threshold is always top.
                int bottom = Math.min(levelTuning.minLevel, top);
                int level = bottom + random.nextInt(top - bottom + 1);
                // Example: with minLevel 10, maxLevel 50 and a highest pool level of 37, the roll
                // is uniform over 10..37. A roll of 23 gives 20. A roll of 12 gives 10. If
                // minLevel were 12 and the roll 13, the result would be 10, which is raised back
                // to 12, so the threshold is never below bottom.
                int rounded = Math.max(bottom, (level / LEVEL_STEP) * LEVEL_STEP);
                yield counted(random, kind, Integer.toString(rounded), tuning);
            }
            case FISHING -> pool.fishable ? counted(random, kind, "", tuning) : null;
        };
    }

    /** Rolls a count in the tuning's range and computes its payout. */
    private static Bounty counted(Random random, BountyKind kind, String target, BountyKindSettings tuning) {
        // The count is uniform over minCount..maxCount inclusive, so maxCount must be at least
        // minCount. Example: with min 3 and max 5, nextInt(3) gives 3, 4 or 5.
        int count = tuning.minCount + random.nextInt(tuning.maxCount - tuning.minCount + 1);
        return new Bounty(kind, target, count, tuning.rewardFor(count));
    }

    /** Weighted draw over a {@code target -> weight} map; null when every weight is zero. */
    private static String weighted(Random random, Map<String, Integer> weights) {
        // Besides the seed, the chosen target depends on the map's iteration order.
        int total = weights.values().stream().mapToInt(Integer::intValue).sum();
        if (total <= 0) {
            return null;
        }
        int roll = random.nextInt(total);
        for (Map.Entry<String, Integer> entry : weights.entrySet()) {
            roll -= entry.getValue();
            if (roll < 0) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
