package dev.telvitor.common.cobblemonsafari.battle;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps fishing in the safari from opening a battle.
 *
 * <p>Pokémon hooked inside the safari are remembered for a short time; a battle
 * that starts with one of them in that time is cancelled, unless
 * {@code battles.fishingStartsBattle} is turned on.
 */
public final class FishingBattleGuard {
    /** How many ticks after a bite a battle with that Pokémon still counts as caused by fishing. */
    private static final int FORCED_BATTLE_WINDOW_TICKS = 40;

    /** Server tick of each bite, keyed by the hooked Pokémon's UUID. */
    private static final Map<java.util.UUID, Integer> FRESHLY_FISHED = new LinkedHashMap<>();

    private FishingBattleGuard() {}

    public static void register() {
        // Bites are recorded after the Pokémon has spawned. Battle starts are checked at HIGH,
        // below BattleGuard's HIGHEST.
        CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.subscribe(Priority.LOWEST, FishingBattleGuard::onFished);
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGH, FishingBattleGuard::onBattleStart);
    }

    /**
     * Drops every remembered bite at once.
     */
    public static void reset() {
        FRESHLY_FISHED.clear();
    }

    private static void onFished(BobberSpawnPokemonEvent.Post event) {
        // With fishing battles allowed, no bite is recorded, so onBattleStart finds the map empty
        // and returns straight away.
        if (SafariConfigManager.get().battles.fishingStartsBattle) return;

        Player angler = event.getBobber().getPlayerOwner();
        if (angler == null || !SafariDimensions.isSafari(angler.level())) return;

        MinecraftServer server = angler.getServer();
        // Without a server there is no tick count to stamp the bite with.
        if (server == null) return;

        int now = server.getTickCount();
        // Pruning on every bite keeps the map from filling with Pokémon that never entered a
        // battle.
        forgetExpired(now);
        FRESHLY_FISHED.put(event.getPokemon().getPokemon().getUuid(), now);
    }

    private static void onBattleStart(BattleStartedEvent.Pre event) {
        if (FRESHLY_FISHED.isEmpty()) return;

        List<ServerPlayer> players = event.getBattle().getPlayers();
        // The tick comes from the first player's server. A battle with no players is never
        // cancelled here.
        MinecraftServer server = players.isEmpty() ? null : players.get(0).getServer();
        if (server == null) return;
        int now = server.getTickCount();

        for (BattleActor actor : event.getBattle().getActors()) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                // Entries are removed, not just read, so a remembered Pokémon is dropped the first
                // time it shows up in any battle, whether or not that battle is cancelled.
                Integer bittenAt = FRESHLY_FISHED.remove(battlePokemon.getOriginalPokemon().getUuid());
                // The window is inclusive: a bite at tick 100 cancels battles starting up to tick
                // 140. The config is checked again because it may change after the bite was
                // recorded.
                if (bittenAt != null
                        && now - bittenAt <= FORCED_BATTLE_WINDOW_TICKS
                        && !SafariConfigManager.get().battles.fishingStartsBattle) {
                    event.cancel();
                    return;
                }
            }
        }
    }

    private static void forgetExpired(int now) {
        Iterator<Map.Entry<UUID, Integer>> entries = FRESHLY_FISHED.entrySet().iterator();
        while (entries.hasNext()) {
            // With now = 141, a bite at tick 100 (141 - 100 = 41 > 40) is forgotten.
            if (now - entries.next().getValue() > FORCED_BATTLE_WINDOW_TICKS) {
                entries.remove();
            }
        }
    }
}
