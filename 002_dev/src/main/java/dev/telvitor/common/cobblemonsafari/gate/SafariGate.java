package dev.telvitor.common.cobblemonsafari.gate;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.telvitor.common.cobblemonsafari.access.EntryResult;
import dev.telvitor.common.cobblemonsafari.block.SafariGateBlock;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.credit.SafariCredit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Entry into the safari through a Safari Gate, and the battle restriction on gate companions.
 */
public final class SafariGate {

	/** How far from the pane's centre {@link #onPortalCompleted} places a player. */
	private static final double STEP_OUT_DISTANCE = 1.1;

	/** How far from the player a gate block is searched for in {@link #isNearGate}. */
	private static final int COMMAND_RANGE = 10;

	private SafariGate() {
	}

	/** Registers the battle restriction. */
	public static void register() {
		// Subscribed to the pre-start event at high priority so the battle can be cancelled before
		// it begins.
		CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGH, SafariGate::onBattleStart);
	}

	/**
	 * The player stands in a completed gate portal: they are stepped out of the pane and entered
	 * into the safari, or put back where they stood when entry is refused.
	 */
	public static void onPortalCompleted(ServerPlayer player, BlockState portal, BlockPos pos) {
		// Completions of other portal blocks are ignored.
		if (!(portal.getBlock() instanceof SafariGateBlock)) {
			return;
		}
		if (!SafariConfigManager.get().gate.allowEntry) {
			player.displayClientMessage(Component.translatable(key("message.gate_closed")), true);
			return;
		}

		// Remembered so a refused player can be put back.
		Vec3 inPane = player.position();

		// The step-out comes before entry; on refusal the player goes back to the recorded
		// position inside the pane, not the stepped-out one.
		stepOut(player, portal, pos);

		EntryResult result = SafariCredit.enter(player, false);
		if (!result.success()) {
			player.teleportTo(inPane.x, inPane.y, inPane.z);
			// A refusal with no reason is silent.
			if (result.reason() != null) {
				player.displayClientMessage(result.reason(), true);
			}
		}
	}

	/** Enters {@code player} into the safari when entry is allowed and a gate is nearby. */
	public static EntryResult enterNearby(ServerPlayer player) {
		if (!SafariConfigManager.get().gate.allowEntry) {
			return EntryResult.denied(Component.translatable(key("message.gate_closed")));
		}
		if (!isNearGate(player)) {
			return EntryResult.denied(Component.translatable(key("command.gate.too_far")));
		}
		return SafariCredit.enter(player, false);
	}

	/**
	 * Whether a warden is near the player, or a gate block lies within {@link #COMMAND_RANGE}
	 * blocks of them.
	 */
	public static boolean isNearGate(ServerPlayer player) {
		if (GateResidents.isNearWarden(player)) {
			return true;
		}

		BlockPos centre = player.blockPosition();
		// Scans a 21-block cube, 9261 block states, per call; skipped entirely when a warden is
		// near.
		for (BlockPos pos : BlockPos.betweenClosed(
				centre.offset(-COMMAND_RANGE, -COMMAND_RANGE, -COMMAND_RANGE),
				centre.offset(COMMAND_RANGE, COMMAND_RANGE, COMMAND_RANGE))) {
			if (player.level().getBlockState(pos).getBlock() instanceof SafariGateBlock) {
				return true;
			}
		}
		return false;
	}

	/** Moves the player just out of the pane, on whichever side they stand. */
	private static void stepOut(ServerPlayer player, BlockState portal, BlockPos pos) {
		// The axis across the plane is perpendicular to the portal's own.
		Direction.Axis across = portal.getValue(SafariGateBlock.AXIS) == Direction.Axis.X
				? Direction.Axis.Z : Direction.Axis.X;
		// Example: a pane at z = 10 has its centre at 10.5; a player at z = 10.3 is on the
		// negative side and lands at 9.4.
		double paneCentre = (across == Direction.Axis.X ? pos.getX() : pos.getZ()) + 0.5;
		double playerCoord = across == Direction.Axis.X ? player.getX() : player.getZ();
		// A player exactly on the centre goes to the positive side.
		double side = playerCoord < paneCentre ? -1.0 : 1.0;
		double target = paneCentre + side * STEP_OUT_DISTANCE;

		if (across == Direction.Axis.X) {
			// Only the coordinate across the pane changes; height and the along coordinate are
			// kept.
			player.teleportTo(target, player.getY(), player.getZ());
		} else {
			player.teleportTo(player.getX(), player.getY(), target);
		}
	}

	/** Cancels any battle that involves a gate companion. */
	private static void onBattleStart(BattleStartedEvent.Pre event) {
		for (BattleActor actor : event.getBattle().getActors()) {
			for (BattlePokemon pokemon : actor.getPokemonList()) {
				// Pokémon that are not sent out have no entity and are skipped.
				PokemonEntity entity = pokemon.getEntity();
				if (entity != null && GateResidents.isCompanion(entity)) {
					event.setReason(Component.translatable(key("message.gate_companion_battle")));
					// One companion is enough to cancel the whole battle.
					event.cancel();
					return;
				}
			}
		}
	}

	private static String key(String path) {
		return "cobblemon_safari." + path;
	}
}
