package dev.telvitor.common.cobblemonsafari.bounty;

import com.cobblemon.mod.common.api.dialogue.ActiveDialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueText;

import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Dialogue texts for the mission clerk, built from the player's live missions
 * and the config rather than fixed dialogue text.
 */
public final class BountyDialogueTexts {
    private BountyDialogueTexts() {}

    /** Registers the text types with Cobblemon's dialogue system. */
    public static void register() {
        // Each class is registered under its TYPE string. Renaming a TYPE breaks lookups that use
        // the old name.
        DialogueText.Companion.getTypes().put(Mission.TYPE, Mission.class);
        DialogueText.Companion.getTypes().put(SwapPrompt.TYPE, SwapPrompt.class);
    }

    /** The player's mission in {@code slot}, with its reward; "-" when there is none. */
    public static final class Mission implements DialogueText {
        public static final String TYPE = "cobblemon_safari:bounty_mission";

        /**
         * Zero-based index into the player's missions. Out-of-range values render as "-" instead
         * of throwing.
         */
        public int slot;

        @Override
        public MutableComponent invoke(ActiveDialogue dialogue) {
            // Missions are read each time the text is rendered, so the text follows the player's
            // current missions.
            List<Bounty> mine = SafariBounties.missionsOf(dialogue.getPlayerEntity());
            if (slot < 0 || slot >= mine.size()) return Component.literal("-");
            Bounty bounty = mine.get(slot);
            return Component.empty()
                .append(bounty.describe())
                .append(Component.translatable("cobblemon_safari.bounty.reward",
                    SafariPointsIcon.amount(bounty.reward())));
        }
    }

    /** The swap offer the clerk quotes, with the cost from config and the swaps left. */
    public static final class SwapPrompt implements DialogueText {
        public static final String TYPE = "cobblemon_safari:bounty_swap_prompt";

        @Override
        public MutableComponent invoke(ActiveDialogue dialogue) {
            ServerPlayer player = dialogue.getPlayerEntity();
            // Cost and swaps left are read at render time, so config changes show on the next
            // prompt.
            return Component.translatable("cobblemon_safari.dialogue.safari_clerk.swap_prompt",
                SafariPointsIcon.amount(SafariConfigManager.get().missions.swap.cost),
                SafariBounties.swapsLeft(player));
        }
    }
}
