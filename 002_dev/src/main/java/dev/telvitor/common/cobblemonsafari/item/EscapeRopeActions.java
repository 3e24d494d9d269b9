package dev.telvitor.common.cobblemonsafari.item;

import com.cobblemon.mod.common.api.dialogue.Dialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueManager;
import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.cobblemon.mod.common.battles.BattleRegistry;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.teleport.RestHouseTravel;
import dev.telvitor.common.cobblemonsafari.teleport.SafariTeleporter;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/**
 * Everything the Escape Rope does once used: the climb to the surface, the road to the rest house,
 * the refusals and the cooldown.
 */
public final class EscapeRopeActions {

    /**
     * The dialogue the rope opens to let the player pick where to go.
     */
    public static final ResourceLocation DIALOGUE_ID = CobblemonSafari.id("escape_rope");

    /**
     * Seconds the rope stays on cooldown after it carried the player somewhere.
     */
    private static final int TELEPORT_COOLDOWN_SECONDS = 5;

    /**
     * Whether the missing dialogue has been logged yet.
     */
    private static boolean missingDialogueReported;

    private EscapeRopeActions() {
    }

    /**
     * The reason the rope refuses to carry {@code player}, as a translatable, or {@code null} when it
     * will.
     */
    @Nullable
    public static Component refusal(ServerPlayer player) {
        // The Safari check comes first, so a player outside it is never told about battles.
        if (!SafariDimensions.isSafari(player.level())) {
            return Component.translatable(key("message.rope_outside"));
        }
        // A battle anywhere, inside the Safari, blocks every use of the rope.
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            return Component.translatable(key("message.rope_in_battle"));
        }
        return null;
    }

    /**
     * Opens the rope's dialogue. When the dialogue is missing, the rope climbs straight out instead
     * and the absence is logged once.
     */
    public static void open(ServerPlayer player) {
        Dialogue dialogue = Dialogues.INSTANCE.getDialogues().get(DIALOGUE_ID);
        if (dialogue == null) {
            // The flag is static and never reset, so the warning appears once for the life of the
            // server, not once per player.
            if (!missingDialogueReported) {
                missingDialogueReported = true;
                CobblemonSafari.LOGGER.warn("Dialogue {} is missing; the Escape Rope only climbs out", DIALOGUE_ID);
            }
            // With no dialogue the rope only climbs; climb runs the refusals itself, so the player
            // still hears why it will not go.
            climb(player);
            return;
        }

        DialogueManager.startDialogue(player, dialogue);
    }

    /**
     * Whether {@code player} could climb: inside the Safari and without open sky above their eyes.
     */
    public static boolean canClimb(ServerPlayer player) {
        // The sky is tested at the eye block: a player under any roof counts as underground, and
        // one under open sky has nothing to climb to.
        return SafariDimensions.isSafari(player.level())
                && !player.level().canSeeSky(BlockPos.containing(player.getEyePosition()));
    }

    /**
     * Carries {@code player} up to the surface above their current position, and starts the rope's
     * cooldown on the way.
     *
     * @return {@code true} only when they actually came out
     */
    public static boolean climb(ServerPlayer player) {
        // Refusals come before the open-air check, so a player outside the Safari hears that
        // reason instead.
        if (refuse(player)) {
            return false;
        }

        if (!canClimb(player)) {
            player.displayClientMessage(Component.translatable(key("message.rope_open_air")), true);
            return false;
        }

        // Only the column under the player is used for the surface search. On failure the player
        // stays put and no cooldown starts.
        if (!SafariTeleporter.sendToSurface(player, (ServerLevel) player.level(),
                player.getBlockX(), player.getBlockZ())) {
            player.displayClientMessage(Component.translatable(key("message.rope_no_spot")), true);
            return false;
        }

        // The sound and cooldown follow only a successful move, so a failed climb leaves the rope
        // ready.
        arrived(player);
        return true;
    }

    /**
     * Whether {@code player}, inside the Safari, may use the rope to go to a rest house: the road has
     * to be enabled. Whether there is anywhere to carry them to is discovered when they go.
     */
    public static boolean canGoToRestHouse(ServerPlayer player) {
        return SafariDimensions.isSafari(player.level())
                && RestHouseTravel.ropeEnabled();
    }

    /**
     * Carries {@code player} to the rest house nearest them, and starts the rope's cooldown on the way.
     *
     * @return {@code true} only when they actually arrived
     */
    public static boolean toRestHouse(ServerPlayer player) {
        if (refuse(player)) {
            return false;
        }
        // The cooldown is not started here; it is handed over as a callback, so whether it starts
        // is up to the rest-house travel.
        return RestHouseTravel.ropeToNearest(player, EscapeRopeActions::startCooldown);
    }

    /**
     * Tests the refusals shared by every use of the rope, naming the reason in the action bar.
     *
     * @return {@code true} when the rope will go no further
     */
    private static boolean refuse(ServerPlayer player) {
        Component reason = refusal(player);
        if (reason != null) {
            player.displayClientMessage(reason, true);
            return true;
        }

        return false;
    }

    /**
     * Marks an arrival from the climb: a sound where they arrived, and the rope's cooldown.
     */
    private static void arrived(ServerPlayer player) {
        // This runs after the move, so the sound plays at the arrival point. A null player means
        // every nearby player hears it, the traveller included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        startCooldown(player);
    }

    /**
     * Puts the rope on cooldown for {@link #TELEPORT_COOLDOWN_SECONDS}.
     */
    private static void startCooldown(ServerPlayer player) {
        int cooldown = Ticks.fromSeconds(TELEPORT_COOLDOWN_SECONDS);
        // A conversion of zero or less adds no cooldown at all.
        if (cooldown > 0) {
            player.getCooldowns().addCooldown(SafariItems.escapeRope(), cooldown);
        }
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
