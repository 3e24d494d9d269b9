package dev.telvitor.common.cobblemonsafari.client.travel;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Pixel-art cave escape drawn from a single atlas into a 192x108 virtual scene.
 * <p>
 * Timeline (ms): the trainer walks to the ledge 0-1700 and waits; a bird
 * flies in 1000-2000 and hovers; the trainer jumps onto it 2000-2400; the
 * rider flies off 2400-3600. From 3600 to 3900 the flight scene fades in over
 * it: the rider looping in place between two scrolling cloud bands.
 */
final class CaveEscapeAnimation {
    private static final ResourceLocation ATLAS = CobblemonSafari.id("textures/gui/travel/cave_escape.png");

    private static final int ATLAS_W = 512;
    private static final int ATLAS_H = 256;
    private static final int SCENE_W = 192;
    private static final int SCENE_H = 108;

    /** Atlas regions: the cave and sky backdrops side by side, then the cloud strip and sprite rows. */
    private static final int CAVE_BG_U           = 0;
    private static final int SKY_BG_U            = 192;
    private static final int CLOUDS_V            = 108;
    private static final int CLOUDS_W            = 192;
    private static final int CLOUDS_H            = 40;
    private static final int TRAINER_V     = 160;
    private static final int TRAINER_W     = 16;
    private static final int TRAINER_H     = 20;
    private static final int BIRD_V        = 184;
    private static final int BIRD_W        = 32;
    private static final int BIRD_H        = 24;
    private static final int RIDER_V       = 208;
    private static final int RIDER_W       = 32;
    private static final int RIDER_H       = 32;
    private static final int WALK_FRAMES   = 4;
    private static final int JUMP_FRAME    = 4;
    private static final int WING_FRAMES   = 3;
    private static final int LEVEL_WING_FRAME = 1;

    private static final int LEDGE_Y     = 78;  // trainer feet rest here
    private static final int CAVE_MOUTH_X = 44;

    private static final long WALK_END      = 1700;
    private static final long BIRD_IN_START = 1000;
    private static final long BIRD_IN_END   = 2000;
    private static final long JUMP_END      = 2400;
    private static final long FLY_OFF_END   = 3600;
    private static final long CROSSFADE_END = 3900;

    private static final long STEP_MS       = 150; // walk animation clock
    private static final long BEAT_FAST_MS  = 90;  // wing beat while flying in and off
    private static final long BEAT_HOVER_MS = 180; // wing beat while hovering and looping

    private static final int  WALK_FROM_X     = 4;
    private static final int  WALK_TO_X       = 84;       // near the ledge
    private static final float CAVE_DARKEST   = 0.2F; // darkest tint of the trainer deep in the cave
    private static final int   CAVE_LIGHT_RAMP = 22;   // width, in pixels, of the light ramp towards the mouth

    private static final int BIRD_FROM_X   = 200;
    private static final int BIRD_FROM_Y   = 6;
    private static final int BIRD_HOVER_X  = 98;
    private static final int BIRD_HOVER_Y  = 56;
    private static final int SEAT_X        = 9;        // rider seat offset on the bird
    private static final int SEAT_Y        = 1;
    private static final int JUMP_HEIGHT   = 10;       // apex of the jump arc, pixels

    private static final int   FLY_OFF_X      = 236;
    private static final int   FLY_OFF_Y      = -44;

    private static final int LOOP_X = 80;
    private static final int LOOP_Y = 40;

    private static final double LOOP_DRIFT_X    = 3;
    private static final double LOOP_DRIFT_Y    = 2;
    private static final double LOOP_PERIOD_X_MS = 900;
    private static final double LOOP_PERIOD_Y_MS = 450;

    /** Cloud scroll speeds, in scene pixels per second. */
    private static final double FAR_CLOUDS_SPEED = 25;
    private static final double NEAR_CLOUDS_SPEED = 55;
    /** Cloud band tops: the far band is drawn behind the rider, the near band in front. */
    private static final int    FAR_CLOUDS_Y  = 60;
    private static final int    NEAR_CLOUDS_Y = 82;

    private CaveEscapeAnimation() {
    }

    /** Draws the frame at the given elapsed milliseconds, scaled to cover the screen and centred. */
    static void render(GuiGraphics graphics,
                       int width,
                       int height,
                       long elapsed) {
        // The scale is the larger of the two ratios, so the scene covers the screen and is cropped
        // on one axis. Example: at 1280x1024 the scale is 9.48, the scene is 1820 wide, and it is
        // shifted by -270.
        float scale = Math.max(width / (float)SCENE_W, height / (float)SCENE_H);
        graphics.pose().pushPose();
        graphics.pose().translate((width - SCENE_W * scale) / 2, (height - SCENE_H * scale) / 2, 0);
        graphics.pose().scale(scale, scale, 1);

        // Between 3600 and 3900 both scenes are drawn, with the flight over the escape. From 3900
        // on, only the flight is drawn.
        if (elapsed < CROSSFADE_END) {
            drawEscape(graphics, elapsed);
        }
        if (elapsed >= FLY_OFF_END) {
            // Example: at 3750 ms the alpha is 0.5.
            float alpha = Mth.clamp((elapsed - FLY_OFF_END) / (float)(CROSSFADE_END - FLY_OFF_END), 0, 1);

            drawFlight(graphics, elapsed, alpha);
        }

        graphics.pose().popPose();
    }

    private static void drawEscape(GuiGraphics graphics, long t) {
        blit(graphics, 0, 0, CAVE_BG_U, 0, SCENE_W, SCENE_H);

        // The trainer walks to the ledge, waits, and leaps.
        if (t < JUMP_END) {
            int trainerX = WALK_TO_X, trainerY = LEDGE_Y - TRAINER_H, frame = JUMP_FRAME;

            if (t < WALK_END) {
                // The trainer goes from x 4 to 84 over 1700 ms, and the walk frame changes every
                // 150 ms. Example: t = 700 gives 4 % 4 = frame 0.
                trainerX = lerp(WALK_FROM_X, WALK_TO_X, t / (float)WALK_END);
                trainerY = LEDGE_Y - TRAINER_H;
                frame = (int)((t / STEP_MS) % WALK_FRAMES);
            } else if (t < BIRD_IN_END) {
                trainerX = WALK_TO_X;
                trainerY = LEDGE_Y - TRAINER_H;
                // Waits for the bird.
                frame = 1;
            } else {
                float p = (t - BIRD_IN_END) / (float)(JUMP_END - BIRD_IN_END);
                // The landing point is the literals 107 and 49. 107 equals BIRD_HOVER_X + SEAT_X,
                // but changing those constants does not move it.
                trainerX = lerp(WALK_TO_X, 107, p);
                // A sine arc over a straight line to the landing height, so it ends level.
                trainerY = lerp(LEDGE_Y - TRAINER_H, 49, p) - (int)Math.round(JUMP_HEIGHT * Math.sin(Math.PI * p));
                frame = JUMP_FRAME;
            }

            // The trainer brightens as he nears the cave mouth.
            float brightness = Mth.clamp((trainerX + TRAINER_W - CAVE_LIGHT_RAMP) / (float)CAVE_LIGHT_RAMP, CAVE_DARKEST, 1F);

            graphics.setColor(brightness, brightness, brightness, 1);

            blit(graphics, trainerX, trainerY, frame * TRAINER_W, TRAINER_V, TRAINER_W, TRAINER_H);

            // The tint has to be reset here, or it would darken the bird and rider drawn after.
            graphics.setColor(1, 1, 1, 1);
        }

        // The bird flies in, easing out, then hovers in place.
        if (t >= BIRD_IN_START && t < JUMP_END) {
            int birdX, birdY, wingFrame;

            if (t < BIRD_IN_END) {
                float r = (t - BIRD_IN_START) / (float)(BIRD_IN_END - BIRD_IN_START);
                // Ease-out: r = 0.5 already gives e = 0.75.
                float e = 1 - (1 - r) * (1 - r);

                birdX = lerp(BIRD_FROM_X, BIRD_HOVER_X, e);
                birdY = lerp(BIRD_FROM_Y, BIRD_HOVER_Y, e);
                wingFrame = beat(t, BEAT_FAST_MS);
            } else {
                birdX = BIRD_HOVER_X;
                // One-pixel bob on the first wing frame.
                birdY = BIRD_HOVER_Y + (beat(t, BEAT_HOVER_MS) == 0 ? -1 : 0);
                wingFrame = beat(t, BEAT_HOVER_MS);
            }

            blit(graphics, birdX, birdY, wingFrame * BIRD_W, BIRD_V, BIRD_W, BIRD_H);
        }

        // The rider flies off, accelerating.
        if (t >= JUMP_END && t < FLY_OFF_END) {
            float p       = (t - JUMP_END) / (float)(FLY_OFF_END - JUMP_END);
            // Ease-in: p = 0.5 covers only a quarter of the path.
            float e       = p * p;
            // The rider sprite is taller than the bird's; start with their bottoms aligned.
            int   startY  = BIRD_HOVER_Y - (RIDER_H - BIRD_H);
            int birdX = lerp(BIRD_HOVER_X, FLY_OFF_X, e);
            int birdY = lerp(startY, FLY_OFF_Y, e);

            blit(graphics, birdX, birdY, beat(t, BEAT_FAST_MS) * RIDER_W,
                 RIDER_V,
                 RIDER_W,
                 RIDER_H);
        }
    }

    private static void drawFlight(GuiGraphics graphics, long t, float alpha) {
        // Blending is needed for the fade alpha. Colour and blend are reset at the end so later
        // drawing is not faded.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor(1, 1, 1, alpha);

        blit(graphics, 0, 0, SKY_BG_U, 0, SCENE_W, SCENE_H);
        clouds(graphics, t, FAR_CLOUDS_SPEED, FAR_CLOUDS_Y);

        // The period constants are divisors of t, so a full sway takes 2π times as long: about
        // 5655 ms on x and 2827 ms on y, within ±3 and ±2 pixels.
        int birdX = LOOP_X + (int)Math.round(LOOP_DRIFT_X * Math.sin(t / LOOP_PERIOD_X_MS));
        int birdY = LOOP_Y + (int)Math.round(LOOP_DRIFT_Y * Math.sin(t / LOOP_PERIOD_Y_MS));

        blit(graphics, birdX, birdY, beat(t, BEAT_HOVER_MS) * RIDER_W, RIDER_V, RIDER_W, RIDER_H);

        clouds(graphics, t, NEAR_CLOUDS_SPEED, NEAR_CLOUDS_Y);

        graphics.setColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    /** Scrolls the cloud strip right to left, tiled across the scene width. */
    private static void clouds(GuiGraphics graphics, long t, double speed, int y) {
        // Example: t = 2000 at speed 25 gives an offset of 50. The modulo keeps the offset in
        // 0..191 for non-negative t.
        int offset = (int)(t * speed / 1000 % SCENE_W);

        // This draws at most two copies, at -offset and 192 - offset. The strip fills the width
        // because CLOUDS_W equals SCENE_W.
        for (int x = -offset; x < SCENE_W; x += SCENE_W) {
            blit(graphics, x, y, 0, CLOUDS_V, CLOUDS_W, CLOUDS_H);
        }
    }

    /** Wing frame for a four-step cycle over three frames: 0, 1, 2, 1. */
    private static int beat(long t, long periodMs) {
        // Example: period 90 and t = 270 give step 3, which is drawn as frame 1.
        int step = (int)((t / periodMs) % 4);

        return step == 3 ? 1 : step;
    }

    /** Draws a region of the atlas. */
    private static void blit(GuiGraphics graphics, int x, int y, int u, int v, int w, int h) {
        graphics.blit(ATLAS, x, y, u, v, w, h, ATLAS_W, ATLAS_H);
    }

    private static int lerp(int a, int b, float t) {
        // Positions are rounded to whole scene pixels.
        return Math.round(a + (b - a) * t);
    }
}
