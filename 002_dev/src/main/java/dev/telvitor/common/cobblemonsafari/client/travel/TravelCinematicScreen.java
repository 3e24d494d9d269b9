package dev.telvitor.common.cobblemonsafari.client.travel;

import dev.telvitor.common.cobblemonsafari.client.SafariLandscapes;
import dev.telvitor.common.cobblemonsafari.network.SafariTravelPayload;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The travel cinematic. It shows a panning landscape, the cave escape animation, or a fly-through
 * where each shot cuts to a camera the server picks. A heading and the destination sit in the lower
 * cinema band.
 */
public final class TravelCinematicScreen extends Screen {

    private static final long FADE_IN_MS = 600;
    private static final long FADE_OUT_MS = 700;
    /** Length of the fade into each fly-through shot. */
    private static final long SHOT_FADE_MS = 500;
    /** One full back-and-forth pass of the scrolling backdrop. */
    private static final long PAN_PERIOD_MS = 24_000;
    private static final float PAN_CROP = 0.25F;
    /** Height of each cinema band, as a share of the screen height. */
    private static final float BAND_SHARE = 0.12F;

    private static final long DOTS_PERIOD_MS = 1_200;
    private static final int MAX_DOTS = 3;
    private static final int LINE_GAP = 4;
    private static final int BLACK = 0xFF000000;
    private static final int HEADING_COLOR = 0xFFD8D8D8;
    private static final int DESTINATION_COLOR = 0xFFFFB000;

    private final SafariTravelPayload.Scene scene;
    private final Component destination;
    private final long openedAt;
    private final long deadline;

    /** When the fade-out began, or -1 while still holding its scene. */
    private long closingAt = -1;

    /** Whether the current shot is a black frame rather than a camera view. */
    private boolean black;
    /** How dark the frame was when the current shot cut in, so the fade starts from there. */
    private float shotFromDarkness = 1F;
    private long shotAt;

    /** The hide-GUI option as it was before this screen opened. */
    private final boolean previousHideGui;
    /** Whether this screen hid the GUI, and so owns handing it back. */
    private boolean hidingGui;

    private TravelCinematicScreen(SafariTravelPayload.Scene scene, Component destination, long timeoutMillis) {
        super(Component.translatable(key("travel.cinematic.heading")));

        this.scene = scene;
        this.destination = destination;
        // Fade-in, panning, dots and the cave animation all time themselves from this moment.
        this.openedAt = Util.getMillis();
        this.deadline = this.openedAt + timeoutMillis;
        this.shotAt = this.openedAt;

        Minecraft minecraft = Minecraft.getInstance();
        // The option is captured before this screen changes it, so removed() can restore exactly
        // what the player had.
        this.previousHideGui = minecraft.options.hideGui;
        // Only the fly-through plays over the world, so only it needs the hotbar hidden. The other
        // scenes cover the screen completely.
        if (scene == SafariTravelPayload.Scene.FLIGHT) {
            minecraft.options.hideGui = true;
            this.hidingGui = true;
        }
    }

    /**
     * Play, advance or stop the cinematic as the server directs.
     */
    public static void handle(SafariTravelPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();

        switch (payload.kind()) {
            case START -> {
                if (minecraft.screen instanceof TravelCinematicScreen previous) {
                    // This has to run before the new screen is built. Its constructor records the
                    // hide-GUI option as the value to restore, and it would otherwise record the
                    // hidden state the old screen left behind.
                    previous.giveViewBack();
                }
                // Converts server ticks to milliseconds at 20 ticks per second, in long
                // arithmetic, so 30 ticks become 1,500 ms.
                long timeoutMillis = payload.timeoutTicks() * 1000L / Ticks.PER_SECOND;
                TravelCinematicScreen screen =
                        new TravelCinematicScreen(payload.scene(), label(payload), timeoutMillis);
                minecraft.setScreen(screen);

                // The fly-through's first shot comes with the start itself.
                if (payload.scene() == SafariTravelPayload.Scene.FLIGHT) {
                    screen.onShot(payload);
                }
            }
            case SHOT -> {
                if (minecraft.screen instanceof TravelCinematicScreen screen) {
                    screen.onShot(payload);
                }
            }
            case END -> {
                if (minecraft.screen instanceof TravelCinematicScreen screen) {
                    screen.beginClose();
                }
            }
        }
    }

    private static Component label(SafariTravelPayload payload) {
        Component biome = Component.translatable(payload.biomeKey());
        return payload.directionKey().isEmpty()
                ? biome
                : Component.translatable(key("travel.house_with_direction"), biome,
                        Component.translatable(payload.directionKey()));
    }

    /**
     * Cut to a shot. An actor id of -1 means a black frame instead of a camera view.
     */
    private void onShot(SafariTravelPayload payload) {
        long now = Util.getMillis();
        // This is read before shotAt and black change, so the new fade starts from the darkness
        // actually on screen. A cut mid-fade continues smoothly instead of jumping.
        this.shotFromDarkness = flightDarkness(now);
        this.shotAt = now;
        // Clearing black for a camera shot makes flightDarkness ease toward 0, and setting it
        // makes it ease toward 1.
        this.black = payload.actorId() == SafariTravelPayload.NO_ACTOR;
        if (!this.black) {
            TravelCamera.shoot(payload.actorId(), payload.camera(), payload.look());
        }
    }

    /** The fly-through's current darkness, easing from the last cut toward the current shot's target. */
    private float flightDarkness(long now) {
        // The progress is clamped to 1 once the fade is over. For example, 250 ms after a cut from
        // black to a camera shot, the darkness is 1 + (0 − 1) × 0.5 = 0.5.
        float progress = Math.min(1F, (float) (now - this.shotAt) / SHOT_FADE_MS);
        float target = this.black ? 1F : 0F;
        return this.shotFromDarkness + (target - this.shotFromDarkness) * progress;
    }

    private void beginClose() {
        // A repeated END, or the deadline firing after END, must not restart the fade-out.
        if (this.closingAt < 0) {
            this.closingAt = Util.getMillis();
        }
    }

    @Override
    public void tick() {
        // The deadline is a fallback in case the server's END never arrives.
        long now = Util.getMillis();
        // Close on our own if the end never arrives.
        if (this.closingAt < 0 && now > this.deadline) {
            beginClose();
        }
        // Once the 700 ms fade-out completes, closing the screen leads to removed(), which hands
        // the view back.
        if (this.closingAt >= 0 && now - this.closingAt >= FADE_OUT_MS) {
            onClose();
        }
    }

    /**
     * One tear-down path for every way this screen can end.
     *
     * <p>The fade-out closes through {@link #onClose()}, but other ways of leaving this screen only
     * reach {@code removed()}, so the view is handed back here. {@link #giveViewBack()} may run more
     * than once; restoring the hotbar is guarded by whether this screen hid it.
     */
    @Override
    public void removed() {
        giveViewBack();
        super.removed();
    }

    private void giveViewBack() {
        TravelCamera.stop();

        if (this.hidingGui) {
            Minecraft.getInstance().options.hideGui = this.previousHideGui;
            this.hidingGui = false;
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // The server decides when the cinematic ends.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Deliberately blank: the vanilla background would spoil the cinematic.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();

        boolean scenery;
        float fade;
        if (this.closingAt < 0) {
            scenery = true;
            // The flight follows its own shot darkness; the other scenes fade in from black.
            fade = this.scene == SafariTravelPayload.Scene.FLIGHT
                    ? flightDarkness(now)
                    : 1F - Math.min(1F, (float) (now - this.openedAt) / FADE_IN_MS);
        } else {
            float progress = Math.min(1F, (float) (now - this.closingAt) / FADE_OUT_MS);
            scenery = progress < 0.5F;
            // First half: darken to black from wherever the frame was. Second half: reveal the world.
            float from = this.scene == SafariTravelPayload.Scene.FLIGHT ? flightDarkness(this.closingAt) : 0F;
            // Over 700 ms, at progress 0.25 with from = 0 the darkness is 0.5. At 0.5 it reaches 1
            // in both branches, and at 0.75 it is back to 0.5 over the world.
            fade = scenery
                    ? from + (1F - from) * (progress * 2F)
                    : (1F - progress) * 2F;
            if (!scenery) {
                // The world has to reappear behind the fade, so the camera goes back now.
                giveViewBack();
            }
        }

        if (scenery) {
            drawScene(graphics, now);
            // For example, a 240-pixel-high screen gets bands of round(28.8) = 29 pixels.
            int band = Math.round(this.height * BAND_SHARE);
            graphics.fill(0, 0, this.width, band, BLACK);
            graphics.fill(0, this.height - band, this.width, this.height, BLACK);
            // The fade is drawn before the words, so the heading and destination stay readable
            // while the frame darkens.
            drawFade(graphics, fade);
            drawWords(graphics, now, band);
        } else {
            drawFade(graphics, fade);
        }
    }

    private void drawScene(GuiGraphics graphics, long now) {
        switch (this.scene) {
            case LANDSCAPE -> {
                graphics.fill(0, 0, this.width, this.height, BLACK);
                drawLandscape(graphics, now);
            }
            case CAVE -> {
                graphics.fill(0, 0, this.width, this.height, BLACK);
                CaveEscapeAnimation.render(graphics, this.width, this.height, now - this.openedAt);
            }
            case FLIGHT -> {
                // The world itself is the scene.
            }
        }
    }

    /**
     * Darkens the whole frame: 0 leaves it clear, 1 makes it black.
     */
    private void drawFade(GuiGraphics graphics, float darkness) {
        // Darkness is clamped to 0..1 before scaling. A darkness of 0.5 gives alpha round(127.5) =
        // 128, drawn as black at that opacity.
        int alpha = Math.round(Math.max(0F, Math.min(1F, darkness)) * 0xFF);
        if (alpha > 0) {
            graphics.fill(0, 0, this.width, this.height, alpha << 24);
        }
    }

    /**
     * Fills the screen with the mission landscape, panning slowly back and forth across it and
     * framed on its horizon. Driven by the screen's own clock.
     */
    private void drawLandscape(GuiGraphics graphics, long now) {
        SafariLandscapes.Scene landscape = SafariLandscapes.MISSIONS;

        // Scale so the screen shows at most three quarters of the art's width and fills its height.
        float scale = Math.max(
                this.width / (landscape.width() * 0.75F),
                (float) this.height / landscape.height());
        int windowWidth = Math.max(1, Math.round(this.width / scale));
        int windowHeight = Math.max(1, Math.round(this.height / scale));

        double phase = ((now - this.openedAt) % PAN_PERIOD_MS) / (double) PAN_PERIOD_MS;
        // This is a cosine ease from 0 to 1 and back: the left edge at 0 s, the far edge at 12 s,
        // and the left again at 24 s.
        float travel = (float) (0.5 - 0.5 * Math.cos(phase * Math.PI * 2));
        // If the window is as wide as the art, there is no room to pan, and u stays 0.
        int u = Math.round(travel * Math.max(0, landscape.width() - windowWidth));
        // Frame on the art's horizon rather than on the middle of the image.
        int v = Math.round(Math.max(0,
                Math.min(landscape.height() - windowHeight, landscape.height() * landscape.horizon() - windowHeight / 2F)));

        // The landscape picks its variant from the current level.
        graphics.blit(landscape.forTime(this.minecraft == null ? null : this.minecraft.level),
                0, 0, this.width, this.height, u, v, windowWidth, windowHeight,
                landscape.width(), landscape.height());
    }

    private void drawWords(GuiGraphics graphics, long now, int bandHeight) {
        // The dots cycle on the screen's own clock, so it keeps looking alive however long it waits.
        int dots = (int) (((now - this.openedAt) % DOTS_PERIOD_MS) * (MAX_DOTS + 1) / DOTS_PERIOD_MS);
        Component heading = Component.literal(this.title.getString() + ".".repeat(dots));

        // Two lines plus the gap are centred in the lower band. A 29-pixel band with 9-pixel lines
        // gives an offset of (29 − 18 − 4) / 2 = 3.
        int top = this.height - bandHeight + (bandHeight - this.font.lineHeight * 2 - LINE_GAP) / 2;
        graphics.drawCenteredString(this.font, heading, this.width / 2, top, HEADING_COLOR);
        graphics.drawCenteredString(this.font, this.destination,
                this.width / 2, top + this.font.lineHeight + LINE_GAP, DESTINATION_COLOR);
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
