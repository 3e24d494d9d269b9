package dev.telvitor.common.cobblemonsafari.client.wallscreen;

import dev.telvitor.common.cobblemonsafari.block.SafariWallScreenBlock;
import dev.telvitor.common.cobblemonsafari.block.WallScreenContent;
import dev.telvitor.common.cobblemonsafari.network.SafariClientNetwork;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariWallScreenSetPayload;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The wall screen's settings: a pick list of contents plus one slider for the tilt. Choices apply straight
 * away.
 */
public class WallScreenSettingsScreen extends Screen {

    private static final int PANEL_WIDTH = 220;
    private static final int PANEL_HEIGHT = 212;
    private static final int MARGIN = 10;
    private static final int TITLE_HEIGHT = 20;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ROW_GAP = 4;
    private static final int LABEL_GAP = 12;
    private static final int HINT_GAP = 3;
    private static final int DONE_BUTTON_WIDTH = 100;
    /** The panel's border. */
    private static final int PANEL_BORDER = 0xFF5A4630;
    /** The panel's background, a touch translucent so the world stays dimly visible. */
    private static final int PANEL_COLOR = 0xEE1E2026;
    /** The title bar. */
    private static final int TITLE_BAR_COLOR = 0xFF2E3238;
    /** Labels and titles. */
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    /** The grey used on hints. */
    private static final int MUTED_COLOR = 0xFFA8A8A8;

    private final BlockPos pos;
    /** The content currently picked: the choice to grey out and the selection sent to the server. */
    private WallScreenContent content;
    /** The current tilt, in slider steps. */
    private int tilt;
    /** The content buttons by their choice, kept so the greyed-out selection can be tracked. */
    private final Map<WallScreenContent, Button> contentButtons = new EnumMap<>(WallScreenContent.class);
    /** The panel's top-left corner, set in init. */
    private int left;
    private int top;
    /** The top of the tilt slider row. */
    private int tiltRowY;

    private WallScreenSettingsScreen(SafariWallScreenOpenPayload payload) {
        super(Component.translatable("cobblemon_safari.wall_screen.title"));
        this.pos = payload.pos();
        this.content = payload.content();
        // Tilt steps run from -6 to 6.
        this.tilt = Math.max(-SafariWallScreenBlock.MAX_TILT_STEPS, Math.min(SafariWallScreenBlock.MAX_TILT_STEPS, payload.tilt()));
    }

    /** Handles the client side: opens the settings screen the server asked for. */
    public static void handle(SafariWallScreenOpenPayload payload) {
        Minecraft.getInstance().setScreen(new WallScreenSettingsScreen(payload));
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is resized, so the old buttons are dropped from the
        // map before new ones are added.
        contentButtons.clear();
        // Centres the panel. For example, a screen 480 wide gives left = (480 - 220) / 2 = 130.
        left = (width - PANEL_WIDTH) / 2;
        top = (height - PANEL_HEIGHT) / 2;

        int buttonWidth = PANEL_WIDTH - 2 * MARGIN;
        int y = top + TITLE_HEIGHT + LABEL_GAP;
        for (WallScreenContent choice : WallScreenContent.values()) {
            Button button = addRenderableWidget(Button.builder(tr(choice.translationKey()),
                    b -> choose(choice)).bounds(left + MARGIN, y, buttonWidth, BUTTON_HEIGHT).build());
            contentButtons.put(choice, button);
            y += BUTTON_HEIGHT + ROW_GAP;
        }

        // The extra gap sets the tilt slider apart from the last content button.
        tiltRowY = y + ROW_GAP;
        addRenderableWidget(new TiltSlider(left + MARGIN, tiltRowY, buttonWidth, BUTTON_HEIGHT));

        // Done only closes the screen and sends nothing, because every choice has already been
        // sent when it was made.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                b -> Minecraft.getInstance().setScreen(null))
                .bounds(left + (PANEL_WIDTH - DONE_BUTTON_WIDTH) / 2, top + PANEL_HEIGHT - MARGIN - BUTTON_HEIGHT,
                        DONE_BUTTON_WIDTH, BUTTON_HEIGHT).build());
        refreshButtons();
    }

    /** Keeps the chosen content button greyed out and every other choice clickable. */
    private void refreshButtons() {
        for (Map.Entry<WallScreenContent, Button> entry : contentButtons.entrySet()) {
            // An inactive button is drawn greyed out and cannot be clicked, so the current choice
            // cannot be sent again.
            entry.getValue().active = entry.getKey() != content;
        }
    }

    private void choose(WallScreenContent choice) {
        this.content = choice;
        apply();
    }

    private void setTilt(int steps) {
        // The slider reports every small move, so a drag that stays on the same step sends
        // nothing.
        if (steps == tilt) {
            return;
        }
        this.tilt = steps;
        apply();
    }

    /** The slider's caption: the chosen angle in degrees, with an explicit sign. */
    private static Component tiltLabel(int steps) {
        // The cast drops any fraction toward zero before the sign is added.
        int degrees = (int) SafariWallScreenBlock.tiltDegrees(steps);
        return Component.translatable("cobblemon_safari.message.wall_screen_tilt",
                (degrees > 0 ? "+" + degrees : Integer.toString(degrees)));
    }

    private void apply() {
        // The content travels as its ordinal, so the server must read the same WallScreenContent
        // order.
        SafariClientNetwork.sendToServer(new SafariWallScreenSetPayload(pos, content.ordinal(), tilt));
        refreshButtons();
    }

    /** The world keeps running while this screen is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The default backdrop is drawn first so the panel and its text sit on top of it.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        graphics.fill(left - 1, top - 1, left + PANEL_WIDTH + 1, top + PANEL_HEIGHT + 1, PANEL_BORDER);
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, PANEL_COLOR);
        graphics.fill(left, top, left + PANEL_WIDTH, top + TITLE_HEIGHT, TITLE_BAR_COLOR);
        graphics.drawString(font, title, left + (PANEL_WIDTH - font.width(title)) / 2,
                top + (TITLE_HEIGHT - font.lineHeight) / 2, TEXT_COLOR);

        Component section = tr("wall_screen.content");
        // The label is centred in the gap above the first button, then moved down one pixel.
        graphics.drawString(font, section, left + MARGIN, top + TITLE_HEIGHT + (LABEL_GAP - font.lineHeight) / 2 + 1,
                MUTED_COLOR);

        Component hint = tr("wall_screen.tilt_hint");
        graphics.drawString(font, hint, left + (PANEL_WIDTH - font.width(hint)) / 2,
                tiltRowY + BUTTON_HEIGHT + HINT_GAP, MUTED_COLOR);
    }

    /** The tilt slider, snapped to whole steps. */
    private final class TiltSlider extends AbstractSliderButton {

        /** The number of steps from one end of the slider to the other. */
        private static final int SPAN = 12;

        /** The arrow keys' GLFW key codes. */
        private static final int KEY_RIGHT = 262;
        private static final int KEY_LEFT = 263;

        private TiltSlider(int x, int y, int width, int height) {
            // This reads the screen's tilt, so it must be built after the constructor has clamped
            // it.
            super(x, y, width, height, tiltLabel(tilt), toValue(tilt));
        }

        private static double toValue(int steps) {
            // Maps steps -6 to 6 onto the slider's 0 to 1. For example, -6 gives 0, 0 gives 0.5
            // and 6 gives 1.
            return (steps + SafariWallScreenBlock.MAX_TILT_STEPS) / (double) SPAN;
        }

        @Override
        protected void updateMessage() {
            // The caption follows the snapped tilt, not the raw slider position.
            setMessage(tiltLabel(tilt));
        }

        @Override
        protected void applyValue() {
            // Snap to the nearest whole step and send it if it changed.
            int steps = (int) Math.round(value * SPAN) - SafariWallScreenBlock.MAX_TILT_STEPS;
            // Writing the snapped value back makes the handle jump onto the step.
            value = toValue(steps);
            setTilt(steps);
        }

        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            int before = tilt;
            boolean handled = super.keyPressed(keyCode, scanCode, modifiers);
            // An arrow key nudges the slider by less than half a step, so it moves one whole step
            // here; applyValue snaps it as it does a drag.
            if (handled && tilt == before && (keyCode == KEY_LEFT || keyCode == KEY_RIGHT)) {
                value = Math.clamp(value + (keyCode == KEY_LEFT ? -1.0 : 1.0) / SPAN, 0.0, 1.0);
                applyValue();
                updateMessage();
            }
            return handled;
        }
    }

    private static Component tr(String path) {
        return Component.translatable("cobblemon_safari." + path);
    }
}
