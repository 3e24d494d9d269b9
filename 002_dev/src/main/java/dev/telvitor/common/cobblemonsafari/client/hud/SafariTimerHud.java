/*
 * Draws the safari countdown on the HUD as a clock icon with a moving hand and the remaining time
 * written below it. The whole block is centred on a pivot, which is placed by the configured
 * anchor and offset and then pushed back on screen. render draws nothing unless a level exists,
 * the safari state is active, the HUD is enabled, the GUI is not hidden and the player is in the
 * safari dimension. The hand's angle lives in static fields that persist between frames. Each
 * render call advances it through advanceHand, using elapsed game ticks and a speed that rises as
 * time runs short.
 */
package dev.telvitor.common.cobblemonsafari.client.hud;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.client.SafariClientState;
import dev.telvitor.common.cobblemonsafari.config.SafariClientConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariClientConfigManager;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class SafariTimerHud {

    public static final ResourceLocation LAYER_ID = CobblemonSafari.id("timer");

    private static final ResourceLocation ICON_TEXTURE =
            CobblemonSafari.id("textures/gui/safari_timer.png");
    private static final int TEXTURE_SIZE = 16;

    private static final int ICON_SIZE = 16;
    // The icon's drawn bounds inside the padded 16x16 texture, used to place the text
    // below it and to keep the clock on screen.
    private static final int ICON_DRAWN_LEFT = 2;
    private static final int ICON_DRAWN_RIGHT = 14;
    private static final int ICON_DRAWN_HEIGHT = 14;
    private static final int TEXT_GAP = 1;

    // Height of the timer text line below the icon.
    private static final int DIGIT_HEIGHT = 7;

    // Pixels of the clock hand for each of its eight positions, relative to the icon.
    private static final int[][][] HAND_CELLS = {
        {{8, 7}, {8, 6}},
        {{9, 7}},
        {{9, 8}, {10, 8}},
        {{9, 9}},
        {{8, 9}, {8, 10}},
        {{7, 9}},
        {{7, 8}, {6, 8}},
        {{7, 7}},
    };
    private static final int HAND_COLOUR = 0xFFD2322D;

    // The hand spins faster as the time runs out, ramping up over the last
    // HAND_RAMP_SECONDS, and stops once the time is up.
    private static final float HAND_SLOWEST_TURNS_PER_SECOND = 0.125F;
    private static final float HAND_FASTEST_TURNS_PER_SECOND = 2.0F;
    private static final float HAND_RAMP_SECONDS = 15.0F * 60.0F;
    // A paused game stops calling render and would return to a frame later as one enormous
    // step; capping the delta keeps the hand from jumping ahead.
    private static final float MAX_HAND_STEP_TICKS = 20.0F;
    /**
     * The current hand angle as a fraction of a full turn, kept in [0, 1) by the modulo in
     * advanceHand.
     */
    private static float handTurns;
    /**
     * NaN means no frame has been seen yet, so the first advance steps by zero instead of by the
     * whole game time.
     */
    private static float lastHandTicks = Float.NaN;

    // The drawn bounds are kept on screen with this breathing room.
    private static final int SCREEN_MARGIN = 1;

    private SafariTimerHud() {}

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !SafariClientState.isActive()) {
            return;
        }

        long gameTime = minecraft.level.getGameTime();
        int remaining = SafariClientState.remainingTicks(gameTime);

        SafariClientConfig config = SafariClientConfigManager.get();
        if (!config.hud.enabled || minecraft.options.hideGui) {
            return;
        }

        ResourceLocation safari = SafariClientState.safariDimension();
        if (safari == null) {
            return;
        }
        if (!minecraft.level.dimension().location().equals(safari)) {
            return;
        }

        Font font = minecraft.font;
        Component time =
                remaining > 0
                        ? Component.literal(Ticks.format(remaining))
                        : Component.translatable("cobblemon_safari.hud.time_up");

        // The block is 14 + 1 + 7 = 22 pixels tall, so top is -11 and bottom is 11, which centres
        // it vertically on the pivot; iconX of -8 centres the 16-pixel texture horizontally.
        int height = ICON_DRAWN_HEIGHT + TEXT_GAP + DIGIT_HEIGHT;
        int top = -height / 2;
        int bottom = top + height;
        int iconX = -(TEXTURE_SIZE / 2);
        int iconY = top;
        int textWidth = font.width(time);
        // Integer division truncates, so text 25 pixels wide starts at -12 and ends at 13.
        int textX = -(textWidth / 2);
        int textY = top + ICON_DRAWN_HEIGHT + TEXT_GAP;

        // The bounds cover only what is visibly drawn: the icon's columns 2 to 14 (-6 to 6 around
        // the pivot), widened to the text when the text is wider.
        int left = Math.min(iconX + ICON_DRAWN_LEFT, textX);
        int right = Math.max(iconX + ICON_DRAWN_RIGHT, textX + textWidth);

        int pivotX =
                Math.round(graphics.guiWidth() * config.hud.anchor.xFraction) + config.hud.offsetX;
        int pivotY =
                Math.round(graphics.guiHeight() * config.hud.anchor.yFraction) + config.hud.offsetY;
        // Keeps the visible left edge at least SCREEN_MARGIN from the screen edge and the right
        // edge within guiWidth - SCREEN_MARGIN. For example, with guiWidth 320, left -12 and right
        // 13, pivotX stays in [13, 306].
        pivotX = clamp(
                        pivotX,
                        SCREEN_MARGIN - left,
                        graphics.guiWidth() - SCREEN_MARGIN - right);
        pivotY = clamp(
                        pivotY,
                        SCREEN_MARGIN - top,
                        graphics.guiHeight() - SCREEN_MARGIN - bottom);

        // The translation is pushed and popped so it does not leak into whatever is drawn after
        // this layer.
        graphics.pose().pushPose();
        graphics.pose().translate(pivotX, pivotY, 0.0F);

        graphics.blit(
                ICON_TEXTURE, iconX, iconY, 0.0F, 0.0F, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);

        // Adding the partial tick lets the hand advance smoothly between whole game ticks.
        float ticks = gameTime + deltaTracker.getGameTimeDeltaPartialTick(false);
        advanceHand(ticks, remaining);
        // Maps the angle to one of the eight hand cells; for example, handTurns 0.3 gives
        // floor(2.4) = 2. floorMod keeps the index within 0..7.
        int step = (int) Math.floor(handTurns * HAND_CELLS.length);
        step = Math.floorMod(step, HAND_CELLS.length);
        for (int[] cell : HAND_CELLS[step]) {
            int cx = iconX + cell[0];
            int cy = iconY + cell[1];
            graphics.fill(cx, cy, cx + 1, cy + 1, HAND_COLOUR);
        }

        graphics.drawString(font, time, textX, textY, TimerStyle.color(remaining, gameTime, config), true);

        graphics.pose().popPose();
    }

    /**
     * Works out the game ticks elapsed since the previous frame and clamps them to [0,
     * MAX_HAND_STEP_TICKS], so a backwards jump in game time moves the hand by zero. It then adds
     * that many seconds' worth of turns at the current speed and wraps the result to below one
     * turn.
     */
    private static void advanceHand(float ticks, int remainingTicks) {
        float step = Float.isNaN(lastHandTicks) ? 0.0F : ticks - lastHandTicks;
        lastHandTicks = ticks;
        step = Math.max(0.0F, Math.min(step, MAX_HAND_STEP_TICKS));

        handTurns = (handTurns + (step / Ticks.PER_SECOND) * turnsPerSecond(remainingTicks)) % 1.0F;
    }

    /**
     * Speed rises quadratically over the last HAND_RAMP_SECONDS (900 s): urgency = 1 - min(1,
     * seconds / 900). With 450 s left, urgency is 0.5, giving 0.125 + 1.875 * 0.25 = 0.59375 turns
     * per second. With 900 s or more left the speed is 0.125, it approaches 2.0 near zero, and it
     * is 0 once the time is up.
     */
    private static float turnsPerSecond(int remainingTicks) {
        if (remainingTicks <= 0) {
            return 0.0F;
        }
        float seconds = remainingTicks / (float) Ticks.PER_SECOND;
        float urgency = 1.0F - Math.min(1.0F, seconds / HAND_RAMP_SECONDS);
        return HAND_SLOWEST_TURNS_PER_SECOND
                + (HAND_FASTEST_TURNS_PER_SECOND - HAND_SLOWEST_TURNS_PER_SECOND) * urgency * urgency;
    }

    /**
     * When min exceeds max, meaning the block is wider than the screen, the outer Math.max returns
     * min, so the left edge stays visible.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
