/*
 * Caps how many dialogue answer options are visible so the column ends above the hotbar, and lets
 * a scrollbar slide a window over the rest. layout measures the spacing of the first two options
 * and computes how many fit. It keeps one ScrollBar per screen in a weak map and re-applies that
 * bar while the screen keeps the same list object. The bar moves options only by rewriting their
 * Y, stacking those in the window and sending the rest to PARKED_Y.
 */
package dev.telvitor.common.cobblemonsafari.client.dialogue;

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen;
import com.cobblemon.mod.common.client.gui.dialogue.widgets.DialogueOptionWidget;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class DialogueOptionPager {

    private static final int HOTBAR_HEIGHT = 22; // vanilla hotbar overlay
    /**
     * 28 pixels in total are kept free below the last visible option.
     */
    private static final int BOTTOM_MARGIN = HOTBAR_HEIGHT + 6;
    private static final int BAR_WIDTH = 6;
    private static final int BAR_GAP = 4;
    private static final int MIN_THUMB_HEIGHT = 10;

    private static final int TRACK_COLOR = 0xA0202020;
    private static final int TRACK_BORDER = 0xFF0E0E0E;
    private static final int THUMB_COLOR = 0xFF9A9A9A;
    private static final int THUMB_HOVER_COLOR = 0xFFD0D0D0;
    private static final int THUMB_SHADE = 0xFF5E5E5E;

    // Hidden options are parked off-screen until the bar scrolls them into view.
    private static final int PARKED_Y = -10_000;

    /**
     * Weak keys let an entry leave the map once its screen is no longer referenced.
     */
    private static final Map<Screen, ScrollBar> BARS = new WeakHashMap<>();

    private DialogueOptionPager() {}

    // Pages the dialogue's answer options so they stay above the hotbar, adding a
    // scrollbar when they don't all fit. If the same option list already has a bar,
    // its layout is just re-applied.
    public static void layout(Screen screen, Consumer<AbstractWidget> addWidget) {
        // Screens other than DialogueScreen are left untouched.
        if (!(screen instanceof DialogueScreen dialogue)) {
            return;
        }
        List<DialogueOptionWidget> options = dialogue.getDialogueOptionWidgets();

        ScrollBar existing = BARS.get(screen);
        // The check is by identity. A new list object, even with equal contents, drops the old bar
        // from the map and goes through the full layout again.
        if (existing != null && existing.options == options) {
            existing.apply();
            return;
        } else {
            BARS.remove(screen);
        }
        // At least two options are needed to measure the spacing between rows.
        if (options.size() < 2) {
            return;
        }

        int top = options.get(0).getY();
        // Spacing comes from the options' current Y values, so they must already form an evenly
        // spaced downward column. A zero or negative step means no paging.
        int step = options.get(1).getY() - top;
        if (step <= 0) {
            return;
        }
        int optionHeight = options.get(0).getHeight();
        int room = screen.height - BOTTOM_MARGIN - top;
        // With screen height 240, top 100, option height 20 and step 24: room = 240 - 28 - 100 =
        // 112, and shown = (112 - 20) / 24 + 1 = 4. With 4 or fewer options no bar is made.
        // Math.max keeps at least one option visible when room is tiny or negative.
        int shown = Math.max(1, (room - optionHeight) / step + 1);
        if (options.size() <= shown) {
            return;
        }

        DialogueOptionWidget first = options.get(0);
        ScrollBar bar = new ScrollBar(dialogue, options, first.getX(), first.getWidth(), top, step, optionHeight, shown);
        // Moved to the front of the children so it gets mouse input before the option widgets.
        addWidget.accept(bar);
        @SuppressWarnings("unchecked")
        List<GuiEventListener> children = (List<GuiEventListener>) screen.children();
        // Removing and re-inserting at index 0 requires the list returned by children() to be
        // modifiable.
        children.remove(bar);
        children.add(0, bar);
        BARS.put(screen, bar);
        // With first at 0, options 0 to shown - 1 keep their rows and later ones are parked at
        // once.
        bar.apply();
    }

    // Scrollbar beside the answer column. It also takes clicks and wheel input over the
    // visible options and forwards clicks to the option under the cursor.
    private static final class ScrollBar extends AbstractWidget {

        private final DialogueScreen dialogue;
        final List<DialogueOptionWidget> options;
        private final int optionsLeft;
        private final int optionsWidth;
        private final int top;
        private final int step;
        private final int shown;
        /**
         * Index of the topmost visible option, kept in [0, options.size() - shown] by scrollTo.
         */
        private int first;
        /**
         * Offset from the thumb's top to where the drag began, or -1 when no drag is active.
         * mouseDragged ignores input while it is negative.
         */
        private double grab = -1.0;

        ScrollBar(DialogueScreen dialogue, List<DialogueOptionWidget> options,
                  int optionsLeft, int optionsWidth, int top, int step, int optionHeight, int shown) {
            // The bar is exactly as tall as the visible rows: with the numbers above, 3 * 24 + 20
            // = 92. It sits BAR_GAP pixels right of the option column.
            super(optionsLeft + optionsWidth + BAR_GAP, top, BAR_WIDTH, (shown - 1) * step + optionHeight, Component.empty());
            this.dialogue = dialogue;
            this.options = options;
            this.optionsLeft = optionsLeft;
            this.optionsWidth = optionsWidth;
            this.top = top;
            this.step = step;
            this.shown = shown;
        }

        private boolean answersShown() {
            // Only live while the dialogue shows its answer options.
            return visible && dialogue.renderInput();
        }

        private int maxFirst() {
            return options.size() - shown;
        }

        private void scrollTo(int index) {
            // Requests past either end stop at the first or last page, and every change re-lays
            // out the options.
            first = Mth.clamp(index, 0, maxFirst());
            apply();
        }

        void apply() {
            for (int i = 0; i < options.size(); i++) {
                DialogueOptionWidget option = options.get(i);
                int slot = i - first;
                boolean inWindow = slot >= 0 && slot < shown;
                option.setY(inWindow ? top + slot * step : PARKED_Y);
            }
        }

        private int thumbHeight() {
            // With height 92, 4 shown and 10 options, the thumb is 92 * 4 / 10 = 36 pixels, and
            // never less than MIN_THUMB_HEIGHT.
            return Math.max(MIN_THUMB_HEIGHT, height * shown / options.size());
        }

        private int thumbTop() {
            int travel = height - thumbHeight();
            // Continuing that example: travel is 92 - 36 = 56 and maxFirst is 6, so first 3 puts
            // the thumb 56 * 3 / 6 = 28 below the bar's top. The zero check avoids dividing by
            // zero.
            return getY() + (maxFirst() == 0 ? 0 : travel * first / maxFirst());
        }

        private boolean overBar(double mouseX, double mouseY) {
            return mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height;
        }

        private boolean overOptions(double mouseX, double mouseY) {
            // Vertically this uses the bar's extent, which matches the rows of the visible window.
            return mouseX >= optionsLeft && mouseX < optionsLeft + optionsWidth
                    && mouseY >= getY() && mouseY < getY() + height;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            // Covers the bar and the option column, so the wheel over the options scrolls too.
            return answersShown() && (overBar(mouseX, mouseY) || overOptions(mouseX, mouseY));
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
            if (scrollY != 0.0 && answersShown()) {
                // Math.signum moves one option per event whatever the scroll size. A positive
                // scrollY lowers first, revealing earlier options.
                scrollTo(first - (int) Math.signum(scrollY));
                return true;
            }
            return false;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            if (!active || !answersShown()) {
                return false;
            }
            if (overOptions(mouseX, mouseY)) {
                // Only options inside the window can be clicked.
                for (int i = first; i < first + shown; i++) {
                    DialogueOptionWidget option = options.get(i);
                    if (option.isMouseOver(mouseX, mouseY)) {
                        option.mouseClicked(mouseX, mouseY, button);
                        break;
                    }
                }
                // A click anywhere over the option column is reported as handled, even if it fell
                // between options.
                return true;
            }
            // A left click on the track pages by a whole window: above the thumb it pages up,
            // below it pages down, and on the thumb it starts a drag.
            if (button == 0 && overBar(mouseX, mouseY)) {
                int thumbTop = thumbTop();
                if (mouseY < thumbTop) {
                    scrollTo(first - shown);
                } else if (mouseY >= thumbTop + thumbHeight()) {
                    scrollTo(first + shown);
                } else {
                    grab = mouseY - thumbTop;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (grab < 0.0 || button != 0) {
                return false;
            }
            int travel = height - thumbHeight();
            if (travel > 0) {
                // share is the thumb's intended top as a fraction of travel. A thumb dragged 28 of
                // 56 pixels gives 0.5, which with maxFirst 6 rounds to first 3.
                double share = (mouseY - grab - getY()) / travel;
                scrollTo((int) Math.round(share * maxFirst()));
            }
            return true;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            // Any release ends the drag. Only a release that ended one reports as handled.
            boolean wasDragging = grab >= 0.0;
            grab = -1.0;
            return wasDragging;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!answersShown()) {
                return;
            }
            int x0 = getX();
            int y0 = getY();
            graphics.fill(x0, y0, x0 + width, y0 + height, TRACK_BORDER);
            graphics.fill(x0 + 1, y0 + 1, x0 + width - 1, y0 + height - 1, TRACK_COLOR);
            int thumbTop = thumbTop();
            int thumbBottom = thumbTop + thumbHeight();
            // The thumb is highlighted while dragging or while the cursor is over it.
            boolean lit = grab >= 0 || (overBar(mouseX, mouseY) && mouseY >= thumbTop && mouseY < thumbBottom);
            graphics.fill(x0 + 1, thumbTop + 1, x0 + width - 1, thumbBottom - 1, lit ? THUMB_HOVER_COLOR : THUMB_COLOR);
            // A one-pixel shade line just inside the thumb's bottom edge.
            graphics.fill(x0 + 1, thumbBottom - 2, x0 + width - 1, thumbBottom - 1, THUMB_SHADE);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Announces the position as the 1-based index of the top visible option out of the
            // total.
            output.add(NarratedElementType.POSITION,
                    Component.translatable("narrator.position.list", first + 1, options.size()));
        }
    }
}
