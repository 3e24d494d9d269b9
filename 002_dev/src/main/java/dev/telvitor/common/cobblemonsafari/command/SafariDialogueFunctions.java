package dev.telvitor.common.cobblemonsafari.command;

import com.cobblemon.mod.common.api.molang.function.PlayerMoLangFunctions;

import dev.telvitor.common.cobblemonsafari.bounty.SafariBounties;
import dev.telvitor.common.cobblemonsafari.item.EscapeRopeActions;
import dev.telvitor.common.cobblemonsafari.park.ParkGeometry;
import dev.telvitor.common.cobblemonsafari.spawn.EventDialogueTexts;
import dev.telvitor.common.cobblemonsafari.structure.Compass;
import dev.telvitor.common.cobblemonsafari.teleport.RestHouseTravel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

import net.minecraft.server.level.ServerPlayer;

/**
 * Registers Safari's MoLang functions with Cobblemon's player MoLang functions, so NPC dialogue can check
 * and change the player's Safari state: the shop, the bounties, entering through the gate, leaving, a
 * status message, the escape rope, guide travel, bounty swaps and world events. Every function returns
 * whether it applied; only a {@link ServerPlayer} can get true.
 */
public final class SafariDialogueFunctions {

    public static final String SHOP = "safari_shop";

    public static final String BOUNTIES = "safari_bounties";

    public static final String GATE = "safari_gate";

    public static final String LEAVE = "safari_leave";

    public static final String STATUS = "safari_status";

    public static final String TODAY = "safari_today";

    public static final String BALLS = "safari_balls";

    public static final String ROPE_CAN_CLIMB = "safari_rope_can_climb";

    public static final String ROPE_CLIMB = "safari_rope_climb";

    public static final String ROPE_REST_HOUSE = "safari_rope_rest_house";

    public static final String ROPE_CAN_REST_HOUSE = "safari_rope_can_rest_house";

    /** The prefix of the guide functions; a compass direction's id follows. */
    public static final String GUIDE_CAN_PREFIX = "safari_guide_can_";

    public static final String GUIDE_GO_PREFIX = "safari_guide_go_";

    /** The prefix of the cave guide functions; the cave's id follows. */
    public static final String GUIDE_CAN_CAVE_PREFIX = "safari_guide_can_cave_";

    public static final String GUIDE_GO_CAVE_PREFIX = "safari_guide_go_cave_";

    /** Whether any bounty can be swapped. */
    public static final String BOUNTY_CAN_SWAP = "safari_bounty_can_swap";

    public static final String BOUNTY_CAN_SWAP_PREFIX = "safari_bounty_can_swap_";

    public static final String BOUNTY_SWAP_PREFIX = "safari_bounty_swap_";

    /** The prefix of the world event functions; the event's id follows, a predicate on whether it is enabled. */
    public static final String EVENT_ON_PREFIX = "safari_event_on_";

    private static boolean registered;

    private SafariDialogueFunctions() {
    }

    /** Registers once; later calls do nothing. */
    public static void register() {
        // The flag is set before the provider is added, so a second call can never add it twice.
        if (registered) {
            return;
        }
        registered = true;
        // Each entry in this list is called with a player and returns that player's named
        // functions.
        List custom = PlayerMoLangFunctions.INSTANCE.getCustom();
        custom.add((Function1) SafariDialogueFunctions::functionsFor);
    }

    private static Map<String, Function1<Object, Object>> functionsFor(Object player) {
        // A fresh map is built on every call, and each function captures the player it was built
        // for.
        Map<String, Function1<Object, Object>> functions = new HashMap<>();
        // The MoLang parameters are ignored by every function here.
        functions.put(SHOP, params -> run(player, SafariPlayerActions::openShop));
        functions.put(BOUNTIES, params -> run(player, SafariPlayerActions::showBounties));
        functions.put(GATE, params -> run(player, SafariPlayerActions::enterThroughGate));
        functions.put(LEAVE, params -> run(player, SafariPlayerActions::leave));
        functions.put(STATUS, params -> run(player, SafariPlayerActions::sendStatus));
        functions.put(TODAY, params -> run(player, SafariPlayerActions::showToday));
        functions.put(BALLS, params -> run(player, SafariPlayerActions::showAllowedBalls));
        functions.put(ROPE_CAN_CLIMB, params -> run(player, EscapeRopeActions::canClimb));
        functions.put(ROPE_CLIMB, params -> run(player, EscapeRopeActions::climb));
        functions.put(ROPE_REST_HOUSE, params -> run(player, EscapeRopeActions::toRestHouse));
        functions.put(ROPE_CAN_REST_HOUSE, params -> run(player, EscapeRopeActions::canGoToRestHouse));
        // One pair of guide functions per direction: the predicate gates the button, the action moves you.
        for (Compass direction : Compass.values()) {
            functions.put(GUIDE_CAN_PREFIX + direction.id(),
                    params -> run(player, p -> RestHouseTravel.canTravelTo(p, direction)));
            functions.put(GUIDE_GO_PREFIX + direction.id(),
                    params -> run(player, p -> RestHouseTravel.travelTo(p, direction)));
        }
        // And one pair per cave rest house.
        for (ParkGeometry.CaveHouse cave : ParkGeometry.CAVE_REST_HOUSES) {
            String caveId = cave.id();
            functions.put(GUIDE_CAN_CAVE_PREFIX + caveId,
                    params -> run(player, p -> RestHouseTravel.canTravelToCave(p, caveId)));
            functions.put(GUIDE_GO_CAVE_PREFIX + caveId,
                    params -> run(player, p -> RestHouseTravel.travelToCave(p, caveId)));
        }
        // Bounty swaps: whether any can be swapped, and each one by its slot.
        functions.put(BOUNTY_CAN_SWAP,
                params -> run(player, SafariBounties::canSwapAny));
        // Slots 0 to 7.
        for (int slot = 0; slot < SafariBounties.MAX_MISSIONS; slot++) {
            // This copy of the counter is needed because the lambdas can only capture an
            // effectively final value.
            final int index = slot;
            // This builds names such as "safari_bounty_can_swap_3".
            functions.put(BOUNTY_CAN_SWAP_PREFIX + slot,
                    params -> run(player, p -> SafariBounties.canSwap(p, index)));
            functions.put(BOUNTY_SWAP_PREFIX + slot,
                    params -> run(player, p -> SafariBounties.swap(p, index)));
        }
        for (String event : EventDialogueTexts.EVENTS) {
            functions.put(EVENT_ON_PREFIX + event,
                    params -> run(player, p -> EventDialogueTexts.isEnabled(event)));
        }
        return functions;
    }

    /** Runs the action for a server player and reports its result; anyone else gets false. */
    private static Object run(Object player, Predicate<ServerPlayer> action) {
        // When the player is not a ServerPlayer, the && stops early and the action never runs.
        return player instanceof ServerPlayer serverPlayer && action.test(serverPlayer);
    }
}
