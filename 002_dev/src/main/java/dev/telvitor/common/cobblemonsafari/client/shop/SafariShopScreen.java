package dev.telvitor.common.cobblemonsafari.client.shop;

import dev.telvitor.common.cobblemonsafari.client.SafariLandscapes;
import dev.telvitor.common.cobblemonsafari.item.SafariEscapeRopeItem;
import dev.telvitor.common.cobblemonsafari.network.SafariClientNetwork;
import dev.telvitor.common.cobblemonsafari.network.SafariShopBuyPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariShopPayload;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The safari shop: a header and footer bar, a tab strip over a content box holding a 4x2 card grid,
 * and page buttons below. Tabs that do not fit on one row are scrolled behind arrows.
 */
public class SafariShopScreen extends Screen {

    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 232;
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;
    private static final int PER_PAGE = COLUMNS * ROWS;
    private static final int HEADER_HEIGHT = 22;
    private static final int FOOTER_HEIGHT = 24;
    private static final int OUTER_MARGIN = 8;
    private static final int CONTENT_PADDING = 6;
    private static final int TAB_HEIGHT = 16;
    private static final int TAB_INACTIVE_DROP = 2;
    private static final int TAB_PADDING = 4;
    private static final int TAB_GAP = 2;
    private static final int TAB_TOP_GAP = 2;
    private static final int TAB_ARROW_WIDTH = 12;
    // What the tab strip sheds, cheapest first, before giving up on one row and paging.
    private static final int TAB_PADDING_TIGHT = 2;
    private static final float TAB_ICON_SCALE_TIGHT = 0.625F;
    private static final int TAB_GAP_TIGHT = 1;
    private static final int CONTENT_BOTTOM_GAP = 2;
    private static final int CARD_GAP = 4;
    private static final int CONTENT_LEFT = OUTER_MARGIN;
    private static final int CONTENT_WIDTH = PANEL_WIDTH - OUTER_MARGIN * 2;
    /**
     * 22 + 2 + 16 = 40, so the tabs stand on the box's top edge.
     */
    private static final int CONTENT_TOP = HEADER_HEIGHT + TAB_TOP_GAP + TAB_HEIGHT;
    /**
     * 232 - 40 - 24 - 2 leaves 166 pixels.
     */
    private static final int CONTENT_HEIGHT = PANEL_HEIGHT - CONTENT_TOP - FOOTER_HEIGHT - CONTENT_BOTTOM_GAP;
    /**
     * Four 65-pixel cards: (284 - 12 - 12) / 4.
     */
    private static final int CARD_WIDTH = (CONTENT_WIDTH - CONTENT_PADDING * 2 - CARD_GAP * (COLUMNS - 1)) / COLUMNS;
    /**
     * Two 75-pixel rows: (166 - 12 - 4) / 2.
     */
    private static final int CARD_HEIGHT = (CONTENT_HEIGHT - CONTENT_PADDING * 2 - CARD_GAP * (ROWS - 1)) / ROWS;
    // The picture on top, the name and price below it.
    private static final int CARD_TEXT_HEIGHT = 24;
    /**
     * 75 - 24 leaves a 51-pixel picture.
     */
    private static final int PICTURE_HEIGHT = CARD_HEIGHT - CARD_TEXT_HEIGHT;
    private static final int BUTTON_HEIGHT = 18;
    private static final int PAGE_BUTTON_WIDTH = 20;
    private static final int BUY_BUTTON_WIDTH = 110;
    private static final int MARGIN = 6;
    private static final float ITEM_SCALE = 2.5F;
    private static final int ITEM_ICON_SIZE = 16;
    private static final float COUNT_OVERHANG = 4.0F;
    private static final float ITEM_COUNT_Z = 250.0F;
    private static final int COUNT_COLOR = 0xFFFFFFFF;
    private static final float TAB_ICON_SCALE = 0.75F;
    private static final float COST_ICON_SCALE = 0.625F;
    private static final int COST_ICON_SIZE = 10;
    private static final int COST_ICON_GAP = 1;
    private static final int COST_SPACING = 4;
    private static final long COST_ICON_CYCLE_MS = 1000;
    private static final float NAME_SCROLL_SPEED = 20.0F;
    private static final long NAME_SCROLL_PAUSE_MS = 1200;
    private static final int NAME_MARGIN = 3;
    private static final float BADGE_SCALE = 0.75F;

    private static final int PANEL_BORDER = 0xFF7A5A2E;
    private static final int BAR_COLOR = 0xC0102A1C;
    private static final int BAR_LINE = 0x90FFD86B;
    private static final int WOOD = 0xFF6B4A2A;
    private static final int WOOD_LIGHT = 0xFFB08A4E;
    private static final int CONTENT_COLOR = 0x80102419;
    private static final int CARD_TOP = 0xB0347A56;
    private static final int CARD_BOTTOM = 0xB01C4A33;
    private static final int CARD_TEXT_BAND = 0xD8122A1C;
    private static final int CARD_HOVER_TINT = 0x30FFFFFF;
    private static final int EMPTY_SLOT = 0x40000000;
    private static final int GOLD = 0xFFFFD86B;
    private static final int TAB_COLOR = 0xC0163A26;
    private static final int TAB_HOVER = 0xD02E6B4B;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int PRICE_COLOR = 0xFFFFD86B;
    private static final int PRICE_TOO_HIGH = 0xFFFF6B6B;
    private static final int MUTED_COLOR = 0xFFB5C9BA;
    // The picker.
    private static final int CHOICE_WIDTH = 260;
    private static final int CHOICE_PADDING = 8;
    private static final int CHOICE_CELL = 20;
    private static final int CHOICE_LINE_GAP = 4;
    private static final int CHOICE_BUTTON_WIDTH = 80;
    private static final float CHOICE_Z = 400.0F;
    private static final int CHOICE_BACKGROUND = 0xF0122A1C;
    private static final int CHOICE_SELECTED = 0x60FFD86B;
    private static final int KEY_ESCAPE = 256;
    /**
     * Negative so they never clash with a tab index or with -1 for nothing.
     */
    private static final int ARROW_BACK = -2;
    private static final int ARROW_FORWARD = -3;

    private SafariShopPayload data;
    /** Which tab is open. */
    private int tab;
    /** The entries for the open tab, in stock order: a page is a run of this list. */
    private List<Integer> visible = List.of();
    /** The page of the open tab that is shown. */
    private int page;
    /** The stock index (not a position in the page) of the clicked card, or -1 for none. */
    private int selected = -1;
    private boolean awaitingServer;
    /** The first tab the strip starts from, when every tab will not fit on one row. */
    private int tabScroll;
    /** Where the panel sits, set with the widgets. */
    private int left;
    private int top;

    private Button previousButton;
    private Button nextButton;
    private Button buyButton;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * The items the open purchase can be paid with, one row per cost that more than one carried kind
     * could pay, waiting for the player to pick. Null when no picker is open.
     */
    private Choice choice;

    /**
     * A buy waiting on which carried kind should pay each cost row that has more than one.
     */
    private record Choice(int entryIndex, List<Row> rows) {

        /**
         * picked is a one-element array because record components are final; pickAt writes the
         * chosen position into it. kinds holds only the carried kinds, so picked indexes kinds,
         * not cost.items().
         */
        record Row(int costIndex, SafariShopPayload.Cost cost, List<ItemStack> kinds, int[] picked) {}
    }

    private SafariShopScreen(SafariShopPayload data) {
        super(tr("shop.title"));
        this.data = data;
        this.tab = firstTabWithEntries();
        this.visible = entriesOf(tab);
    }

    /**
     * Open the shop, or update an open one in place for a refresh, so the tab, the page and the tab
     * strip's scroll are kept.
     */
    public static void handle(SafariShopPayload payload) {
        var minecraft = Minecraft.getInstance();

        // A refresh only updates a shop that is already open; it never opens one.
        if (payload.refresh()) {
            if (minecraft.screen instanceof SafariShopScreen open) {
                open.update(payload);
            }
        } else {
            minecraft.setScreen(new SafariShopScreen(payload));
        }
    }

    /**
     * Take a new stock in place. The open tab falls back to the first with entries if it is gone or
     * empty, the selection is dropped on a new rotation or when its entry is no longer shown, and an
     * open picker is closed.
     */
    private void update(SafariShopPayload payload) {
        // A different rotation means a new stock.
        boolean rolled = payload.rotation() != data.rotation();

        this.data = payload;
        this.awaitingServer = false;
        this.choice = null;
        if (this.tab >= data.tabs().size() || entriesOf(tab).isEmpty()) {
            this.tab = firstTabWithEntries();
        }
        this.visible = entriesOf(tab);
        // visible.contains boxes selected; -1 is never in the list, so no selection stays none.
        if (rolled || !this.visible.contains(selected)) {
            this.selected = -1;
        }
        // The kept page is clamped to the new count: with 2 pages, a page of 3 becomes 1; with
        // none, it becomes 0.
        this.page = Math.min(page, Math.max(0, pageCount() - 1));
        refreshButtons();
    }

    @Override
    protected void init() {
        // Recomputed on each init, so the panel stays centred after a resize; every other position
        // is taken from left and top.
        this.left = (width - PANEL_WIDTH) / 2;
        this.top = (height - PANEL_HEIGHT) / 2;
        // The footer starts 24 above the panel's bottom. Going 3 down leaves the 18-pixel buttons
        // 3 pixels clear at top and bottom.
        int buttonY = top + PANEL_HEIGHT - FOOTER_HEIGHT + 3;

        previousButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> turnPage(-1))
                .bounds(left + MARGIN, buttonY, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        nextButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> turnPage(1))
                .bounds(left + MARGIN + PAGE_BUTTON_WIDTH + 44, buttonY, PAGE_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        buyButton = addRenderableWidget(Button.builder(tr("shop.select"), button -> buySelected())
                .bounds(left + PANEL_WIDTH - MARGIN - BUY_BUTTON_WIDTH, buttonY, BUY_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        // The picker's pair. Added as ordinary widgets and drawn only while it is open.
        confirmButton = addWidget(Button.builder(tr("shop.choose.confirm"), button -> confirmChoice())
                .bounds(0, 0, CHOICE_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        cancelButton = addWidget(Button.builder(tr("shop.choose.cancel"), button -> closeChoice())
                .bounds(0, 0, CHOICE_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        refreshButtons();
    }

    /** Pages on the open tab, the selected card, and the buy button. */
    private void refreshButtons() {
        if (buyButton == null) {
            return; // Not built yet.
        }

        boolean choosing = choice != null;
        previousButton.visible = !choosing;
        nextButton.visible = !choosing;
        buyButton.visible = !choosing;
        confirmButton.visible = choosing;
        cancelButton.visible = choosing;

        if (choosing) {
            layoutChoiceButtons();
        }

        // With no pages, on an empty tab, both page buttons stay off.
        previousButton.active = page > 0;
        nextButton.active = page + 1 < pageCount();

        var entry = selectedEntry();

        if (entry == null) {
            buyButton.setMessage(tr("shop.select"));
            buyButton.active = false;
        } else {
            // A remaining count of -1 has no limit and 0 is sold out; only 0 blocks the buy. The
            // button also stays off while a request awaits the server.
            buyButton.setMessage(buyLabel(entry));
            // An escape rope already carried cannot be bought again.
            buyButton.active = !awaitingServer
                    && entry.waitSeconds() <= 0
                    && entry.kind() != SafariShopPayload.KIND_UNAVAILABLE
                    && entry.remaining() != 0
                    && data.points() >= entry.price()
                    && hasCostItems(entry)
                    && !alreadyCarried(entry);
        }
    }

    /** The buy button's words: the wait if there is one, else trade, take or buy by what the entry
     *  costs. */
    private static Component buyLabel(SafariShopPayload.Entry entry) {
        if (entry.waitSeconds() > 0) {
            return tr("shop.wait_badge", waitText(entry.waitSeconds()));
        }

        if (!entry.cost().isEmpty()) {
            return tr("shop.trade");
        }

        return isFree(entry) ? tr("shop.take") : tr("shop.buy", SafariPointsIcon.amount(entry.price()));
    }

    /** No points price and no item cost. */
    private static boolean isFree(SafariShopPayload.Entry entry) {
        return entry.price() == 0 && entry.cost().isEmpty();
    }

    /** How long a wait is: minutes under an hour, then hours and minutes. */
    private static Component waitText(int seconds) {
        // Seconds round up to whole minutes, at least one: 61 s shows 2 minutes, 0 s shows 1, and
        // 3725 s is 63 minutes, shown as 1 hour and "03".
        int minutes = Math.max(1, (seconds + 59) / 60);
        return minutes < 60
                ? tr("shop.wait_minutes", minutes)
                : tr("shop.wait_hours", minutes / 60, String.format("%02d", minutes % 60));
    }

    private void turnPage(int delta) {
        // With no pages the upper bound is -1, and the outer max keeps page at 0.
        page = Math.max(0, Math.min(pageCount() - 1, page + delta));
        refreshButtons();
    }

    /** Scrolls the tab strip one tab along: tabs without stock were never part of the strip. */
    private void scrollTabs(int direction) {
        List<Integer> shown = new ArrayList<>();

        for (int i = 0; i < data.tabs().size(); i++) {
            if (!entriesOf(i).isEmpty()) {
                shown.add(i);
            }
        }

        if (shown.isEmpty()) {
            return;
        }

        // The open tab is not in the strip when it has no entries; it then counts as the first.
        int position = Math.max(0, shown.indexOf(tab));
        int next = Math.max(0, Math.min(shown.size() - 1, position + direction));
        // The arrows move the open tab, not tabScroll; tabLayout then slides the window to follow
        // it.
        openTab(shown.get(next));
    }

    private void openTab(int index) {
        if (index == tab) {
            return; // Same tab: leave the selection and the page alone.
        }

        tab = index;
        visible = entriesOf(tab);
        page = 0;
        selected = -1;
        refreshButtons();
    }

    private void buySelected() {
        var entry = selectedEntry();

        if (entry == null || awaitingServer) {
            return;
        }

        // A cost that more than one carried kind could pay asks which to use; otherwise the buy goes
        // straight through.
        List<Choice.Row> rows = new ArrayList<>();

        for (int i = 0; i < entry.cost().size(); i++) {
            var cost = entry.cost().get(i);
            var kinds = carriedKinds(cost);

            if (kinds.size() > 1) {
                // The first carried kind, in the cost's order, starts picked.
                rows.add(new Choice.Row(i, cost, kinds, new int[]{0}));
            }
        }

        if (rows.isEmpty()) {
            // A blank string for a cost means no preference.
            send(entry, Collections.nCopies(entry.cost().size(), ""));
            return;
        }

        // Opening the picker hides the page and buy buttons and shows confirm and cancel.
        this.choice = new Choice(selected, rows);
        refreshButtons();
    }

    /** Sends the picked kind for each asked cost, and a blank for the costs that were not asked.
     *  Nothing is sent if the selection changed while the picker was open. */
    private void confirmChoice() {
        var entry = selectedEntry();
        var pending = choice;
        // Cleared first so that both the early return and the refresh inside send show the shop
        // buttons again.
        choice = null;

        // entryIndex is the stock index the picker was opened for; a mismatch means the selection
        // moved, and the buy is dropped.
        if (entry == null || pending == null || pending.entryIndex() != selected) {
            refreshButtons();
            return;
        }

        // One slot per cost of the entry, indexed like entry.cost(); costIndex points into it,
        // while picked()[0] points into the row's carried kinds.
        List<String> preferred = new ArrayList<>(Collections.nCopies(entry.cost().size(), ""));

        for (var row : pending.rows()) {
            var kind = row.kinds().get(row.picked()[0]);
            preferred.set(row.costIndex(), BuiltInRegistries.ITEM.getKey(kind.getItem()).toString());
        }

        send(entry, preferred);
    }

    private void closeChoice() {
        choice = null;
        refreshButtons();
    }

    private void send(SafariShopPayload.Entry entry, List<String> preferred) {
        // Set before sending and cleared only by update, so the buy button stays off until the
        // next refresh payload arrives.
        awaitingServer = true;
        refreshButtons();
        SafariClientNetwork.sendToServer(
                new SafariShopBuyPayload(selected, entry.price(), data.rotation(), List.copyOf(preferred)));
    }

    /** The kinds of a cost that the player carries, in the cost's order, each with the carried count. */
    private List<ItemStack> carriedKinds(SafariShopPayload.Cost cost) {
        List<ItemStack> kinds = new ArrayList<>();

        if (minecraft == null || minecraft.player == null) {
            return kinds;
        }

        for (var item : cost.items()) {
            int count = minecraft.player.getInventory().countItem(item.getItem());
            if (count > 0) {
                // The copy carries the total held, so the picker's decorations show how many the
                // player has.
                kinds.add(item.copyWithCount(count));
            }
        }

        return kinds;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the picker is up, clicks go to its cells and its buttons only.
        if (choice != null) {
            // A click on a kind cell picks it. Anything else goes to the widgets, where only
            // confirm and cancel are visible, so the shop behind ignores it.
            if (pickAt(mouseX, mouseY)) {
                return true;
            }

            return super.mouseClicked(mouseX, mouseY, button);
        }

        int tabIndex = tabAt(mouseX, mouseY);

        // The arrow markers are negative, so they are checked before the tab test and never reach
        // openTab.
        if (tabIndex == ARROW_BACK || tabIndex == ARROW_FORWARD) {
            scrollTabs(tabIndex == ARROW_BACK ? -1 : 1);
            return true;
        }

        if (tabIndex >= 0) {
            openTab(tabIndex);
            return true;
        }

        int index = cardAt(mouseX, mouseY);

        if (index >= 0) {
            // selected stores the stock index returned by cardAt, not the slot on the page.
            selected = index;
            refreshButtons();
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Escape closes the picker alone, leaving the shop open behind it. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's escape key code.
        if (choice != null && keyCode == KEY_ESCAPE) {
            closeChoice();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The whole panel is drawn from renderBackground, which super.render runs before the
        // widgets, so the buttons land on top of the cards.
        super.render(graphics, mouseX, mouseY, partialTick);

        // The picker draws over the shop.
        if (choice != null) {
            drawChoice(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Where the picker sits: its box, the top of each row, the hint line (-1 for none) and the
     *  buttons. Recomputed rather than stored. */
    private record ChoiceLayout(
            int x, int y, int height, int columns, List<Integer> rowTops, int hintY, int buttonsY) {}

    private ChoiceLayout choiceLayout() {
        // With a width of 260 and padding of 8, (260 - 16) / 20 gives 12 cells per line.
        int columns = Math.max(1, (CHOICE_WIDTH - CHOICE_PADDING * 2) / CHOICE_CELL);
        // y starts relative to the picker's top, below the heading. Each row adds its label line,
        // 2 pixels, its lines of 20-pixel cells and a gap. One row of 3 kinds with a 9-pixel font
        // gives 8 + 9 + 4 = 21, then 21 + 35 = 56 for the hint line, and a height of 56 + 18 + 8 =
        // 82.
        int y = CHOICE_PADDING + font.lineHeight + CHOICE_LINE_GAP;
        List<Integer> rowTops = new ArrayList<>();
        boolean hint = false;

        for (var row : choice.rows()) {
            rowTops.add(y);
            int lines = (row.kinds().size() + columns - 1) / columns;
            y += font.lineHeight + 2 + lines * CHOICE_CELL + CHOICE_LINE_GAP;
            // The hint is shown when any asked cost needs more than one item.
            hint |= row.cost().count() > 1;
        }

        int hintY = y;
        if (hint) {
            y += font.wordWrapHeight(tr("shop.choose.first"), CHOICE_WIDTH - CHOICE_PADDING * 2) + CHOICE_LINE_GAP;
        }

        int buttonsY = y;
        int height = y + BUTTON_HEIGHT + CHOICE_PADDING;
        int x = left + (PANEL_WIDTH - CHOICE_WIDTH) / 2;
        // This top is the picker's own, centred in the panel; the panel's stays in this.top. Row
        // tops, the hint and the buttons are shifted down by it.
        int top = this.top + (PANEL_HEIGHT - height) / 2;

        return new ChoiceLayout(
                x, top, height, columns,
                rowTops.stream().map(t -> top + t).toList(),
                hint ? top + hintY : -1, top + buttonsY);
    }

    private void layoutChoiceButtons() {
        var layout = choiceLayout();
        int gap = CHOICE_PADDING;
        // The two buttons and their gap are centred: (260 - 160 - 8) / 2 puts confirm 46 pixels
        // in.
        int start = layout.x + (CHOICE_WIDTH - CHOICE_BUTTON_WIDTH * 2 - gap) / 2;

        confirmButton.setPosition(start, layout.buttonsY);
        cancelButton.setPosition(start + CHOICE_BUTTON_WIDTH + gap, layout.buttonsY);
    }

    /**
     * Kind k sits at column k % columns and line k / columns, below the row's label and 2 pixels.
     * With 12 columns, kind 13 is column 1 on the second line.
     */
    private static int[] cellOf(ChoiceLayout layout, int rowTop, int kind, int lineHeight) {
        int x = layout.x + CHOICE_PADDING + (kind % layout.columns) * CHOICE_CELL;
        int y = rowTop + lineHeight + 2 + (kind / layout.columns) * CHOICE_CELL;
        return new int[]{x, y};
    }

    /**
     * The picker: a framed box with a heading, one row of carried kinds per asked cost with the
     * picked one boxed in gold, an optional hint, and the confirm and cancel buttons.
     */
    private void drawChoice(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var layout = choiceLayout();
        int x0 = layout.x;
        int y0 = layout.y;
        int x1 = x0 + CHOICE_WIDTH;
        int y1 = y0 + layout.height;

        graphics.pose().pushPose();
        // Raised to 400, above the cards' items, their counts at 250 and the badges at 200, so the
        // picker covers them.
        graphics.pose().translate(0, 0, CHOICE_Z);

        // The page behind is dimmed.
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0x80000000);

        graphics.fill(x0, y0, x1, y1, CHOICE_BACKGROUND);
        frame(graphics, x0, y0, x1, y1, GOLD);

        Component heading = tr("shop.choose.title");
        graphics.drawString(font, heading, x0 + (CHOICE_WIDTH - font.width(heading)) / 2, y0 + CHOICE_PADDING, TEXT_COLOR);

        ItemStack hovered = ItemStack.EMPTY;

        for (int r = 0; r < choice.rows().size(); r++) {
            var row = choice.rows().get(r);
            int rowTop = layout.rowTops.get(r);

            Component label = Component.literal(row.cost().count() + " × ").append(row.cost().name());
            graphics.drawString(font, label, x0 + CHOICE_PADDING, rowTop, PRICE_COLOR);

            for (int k = 0; k < row.kinds().size(); k++) {
                int[] cell = cellOf(layout, rowTop, k, font.lineHeight);

                if (k == row.picked()[0]) {
                    // The highlight is 19 pixels, one short of the cell; the 16-pixel item sits 1
                    // pixel in.
                    graphics.fill(cell[0], cell[1], cell[0] + CHOICE_CELL - 1, cell[1] + CHOICE_CELL - 1, CHOICE_SELECTED);
                    frame(graphics, cell[0], cell[1], cell[0] + CHOICE_CELL - 1, cell[1] + CHOICE_CELL - 1, GOLD);
                }

                ItemStack kind = row.kinds().get(k);
                graphics.renderItem(kind, cell[0] + 1, cell[1] + 1);
                graphics.renderItemDecorations(font, kind, cell[0] + 1, cell[1] + 1);

                // The same bounds as pickAt, so the tooltip shows the kind a click would pick.
                if (mouseX >= cell[0] && mouseX < cell[0] + CHOICE_CELL && mouseY >= cell[1] && mouseY < cell[1] + CHOICE_CELL) {
                    hovered = kind;
                }
            }
        }

        if (layout.hintY >= 0) {
            graphics.drawWordWrap(font, tr("shop.choose.first"),
                    x0 + CHOICE_PADDING, layout.hintY, CHOICE_WIDTH - CHOICE_PADDING * 2, MUTED_COLOR);
        }

        // Confirm and cancel were added with addWidget, so super.render never draws them. They are
        // drawn here inside the raised pose, over the dimming.
        confirmButton.render(graphics, mouseX, mouseY, partialTick);
        cancelButton.render(graphics, mouseX, mouseY, partialTick);

        if (!hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }

        graphics.pose().popPose();
    }

    /** Selects the cell under the cursor, if the picker has one; false when there is none. */
    private boolean pickAt(double mouseX, double mouseY) {
        var layout = choiceLayout();

        for (int r = 0; r < choice.rows().size(); r++) {
            var row = choice.rows().get(r);

            for (int k = 0; k < row.kinds().size(); k++) {
                int[] cell = cellOf(layout, layout.rowTops.get(r), k, font.lineHeight);
                if (mouseX >= cell[0] && mouseX < cell[0] + CHOICE_CELL && mouseY >= cell[1] && mouseY < cell[1] + CHOICE_CELL) {
                    row.picked()[0] = k;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the shop is open.
        return false;
    }

    @Override
    public void removed() {
        // Release the Pokémon models drawn for this screen.
        ShopPokemonModels.clear();
        super.removed();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        graphics.fill(left - 1, top - 1, left + PANEL_WIDTH + 1, top + PANEL_HEIGHT + 1, PANEL_BORDER);

        var scene = SafariLandscapes.SHOP;
        graphics.blit(
                scene.forTime(minecraft == null ? null : minecraft.level),
                left, top,
                0.0F, 0.0F, PANEL_WIDTH, PANEL_HEIGHT,
                scene.width(), scene.height());

        graphics.fill(left, top, left + PANEL_WIDTH, top + HEADER_HEIGHT, BAR_COLOR);
        graphics.hLine(left, left + PANEL_WIDTH - 1, top + HEADER_HEIGHT - 1, BAR_LINE);
        graphics.drawString(font, title, left + MARGIN, top + (HEADER_HEIGHT - font.lineHeight) / 2, TEXT_COLOR);

        Component points = tr("shop.points", SafariPointsIcon.amount(data.points()));
        int pointsY = top + PANEL_HEIGHT - FOOTER_HEIGHT;
        graphics.fill(left, pointsY, left + PANEL_WIDTH, top + PANEL_HEIGHT, BAR_COLOR);
        graphics.hLine(left, left + PANEL_WIDTH - 1, pointsY, BAR_LINE);
        // The points total sits at the right of the header, on the title's line; the footer bar
        // holds the page buttons.
        graphics.drawString(font, points,
                left + PANEL_WIDTH - MARGIN - font.width(points),
                top + (HEADER_HEIGHT - font.lineHeight) / 2, GOLD);

        drawContentBox(graphics);
        drawTabs(graphics, mouseX, mouseY);

        var entries = data.entries();

        if (visible.isEmpty()) {
            // An empty stock and an empty tab get different messages.
            Component empty = tr(entries.isEmpty() ? "shop.empty" : "shop.tab_empty");
            graphics.drawString(font, empty, left + (PANEL_WIDTH - font.width(empty)) / 2,
                    top + CONTENT_TOP + CONTENT_HEIGHT / 2 - font.lineHeight / 2, TEXT_COLOR);
        }

        for (int slot = 0; slot < PER_PAGE; slot++) {
            int position = page * PER_PAGE + slot;
            int x = cardX(slot);
            int y = cardY(slot);

            if (position >= visible.size()) {
                // Leftover slots on the last page are greyed, but an empty tab draws none, so its
                // message stands alone.
                if (!visible.isEmpty()) {
                    graphics.fill(x + 1, y + 1, x + CARD_WIDTH - 1, y + CARD_HEIGHT - 1, EMPTY_SLOT);
                }
                continue;
            }

            int index = visible.get(position);
            boolean hovered = mouseX >= x && mouseX < x + CARD_WIDTH
                    && mouseY >= y && mouseY < y + CARD_HEIGHT;

            drawCard(graphics, entries.get(index), index, x, y, hovered, partialTick);
        }

        // Shows 1 / 1 even when the tab has no pages.
        Component pageLabel = Component.literal((page + 1) + " / " + Math.max(1, pageCount()));
        // Centred between the page buttons: the back button ends at 6 + 20 = 26 and the next one
        // starts at 70, so the midpoint is 6 + 20 + 22 = 48.
        graphics.drawString(font, pageLabel,
                left + MARGIN + PAGE_BUTTON_WIDTH + 22 - font.width(pageLabel) / 2,
                top + PANEL_HEIGHT - FOOTER_HEIGHT / 2 - font.lineHeight / 2, MUTED_COLOR);
    }

    /** The content box: a translucent fill with a wood outline on its sides and bottom. */
    private void drawContentBox(GuiGraphics graphics) {
        int x0 = left + CONTENT_LEFT;
        int y0 = top + CONTENT_TOP;
        int x1 = x0 + CONTENT_WIDTH;
        int y1 = y0 + CONTENT_HEIGHT;

        graphics.fill(x0, y0, x1, y1, CONTENT_COLOR);
        graphics.hLine(x0 + 1, x1 - 2, y1 - 1, WOOD);
        graphics.vLine(x0, y0, y1 - 1, WOOD);
        graphics.vLine(x1 - 1, y0, y1 - 1, WOOD);
    }

    /** The metrics a layout is drawn with, richest first: what the strip sheds to fit, in order. */
    private record TabMetrics(int padding, float iconScale, int gap, int start, int room) {

        boolean icons() {
            return iconScale > 0;
        }
    }

    /** One pixel-placed tab: what it is (an index, or an ARROW_* marker) and where it lands. */
    private record TabSlot(int index, int x, int width, TabMetrics metrics) {}

    private List<TabSlot> tabLayout() {
        List<Integer> shown = new ArrayList<>();

        for (int i = 0; i < data.tabs().size(); i++) {
            if (!entriesOf(i).isEmpty()) {
                shown.add(i);
            }
        }

        // Normal metrics keep a 6-pixel margin on each side, 272 of 284 pixels; tight and
        // names-only keep 1 pixel on each side, 282 pixels.
        var normal = new TabMetrics(TAB_PADDING, TAB_ICON_SCALE, TAB_GAP, left + CONTENT_LEFT + MARGIN, CONTENT_WIDTH - MARGIN * 2);
        var tight = new TabMetrics(TAB_PADDING_TIGHT, TAB_ICON_SCALE_TIGHT, TAB_GAP_TIGHT, left + CONTENT_LEFT + 1, CONTENT_WIDTH - 2);
        // An icon scale of 0 turns icons off, as icons() reads it.
        var namesOnly = new TabMetrics(TAB_PADDING_TIGHT, 0, TAB_GAP_TIGHT, left + CONTENT_LEFT + 1, CONTENT_WIDTH - 2);

        // The first metrics whose row fits wins; if none does, a scrolled window of tabs is shown
        // between arrows.
        for (var metrics : new TabMetrics[]{normal, tight, namesOnly}) {
            if (rowWidth(shown, metrics) <= metrics.room()) {
                return place(shown, metrics.start(), metrics);
            }
        }

        // In the scrolled case the row shows names only and spends 26 pixels on two 12-pixel
        // arrows and a gap, so the 284-pixel box leaves 284 - 26 - 2 = 256 pixels for tabs.
        int arrows = TAB_ARROW_WIDTH * 2 + 2;
        int windowRoom = CONTENT_WIDTH - arrows - 2;
        int openPosition = Math.max(0, shown.indexOf(tab));
        // This writes tabScroll, so every layout call, for drawing or for a click, pulls the
        // window back into range. An open tab missing from the strip counts as position 0.
        tabScroll = Math.max(0, Math.min(tabScroll, shown.size() - 1));

        if (openPosition < tabScroll) {
            tabScroll = openPosition;
        }

        // Scroll forward until the open tab fits in the window.
        while (tabScroll < openPosition && rowWidth(shown.subList(tabScroll, openPosition + 1), namesOnly) > windowRoom) {
            tabScroll++;
        }

        // end is exclusive. It grows while tabs tabScroll..end still fit, so the window is the
        // longest run that fits from tabScroll.
        int end = tabScroll;

        while (end < shown.size() && rowWidth(shown.subList(tabScroll, end + 1), namesOnly) <= windowRoom) {
            end++;
        }

        List<TabSlot> slots = new ArrayList<>();
        int x = left + CONTENT_LEFT + 1;
        slots.add(new TabSlot(ARROW_BACK, x, TAB_ARROW_WIDTH, namesOnly));
        // At least one tab is placed even when a single name is wider than the window, so the open
        // tab never vanishes.
        slots.addAll(place(shown.subList(tabScroll, Math.max(end, tabScroll + 1)), x + TAB_ARROW_WIDTH + 1, namesOnly));
        slots.add(new TabSlot(ARROW_FORWARD, x + CONTENT_WIDTH - 2 - TAB_ARROW_WIDTH, TAB_ARROW_WIDTH, namesOnly));
        return slots;
    }

    private List<TabSlot> place(List<Integer> indices, int x, TabMetrics metrics) {
        List<TabSlot> slots = new ArrayList<>();
        for (int tabIndex : indices) {
            int width = tabWidth(data.tabs().get(tabIndex), metrics);
            slots.add(new TabSlot(tabIndex, x, width, metrics));
            x += width + metrics.gap;
        }
        return slots;
    }

    private int rowWidth(List<Integer> indices, TabMetrics metrics) {
        int total = 0;
        for (int tabIndex : indices) {
            total += tabWidth(data.tabs().get(tabIndex), metrics) + metrics.gap;
        }
        // Each tab adds its gap and the trailing one is taken back: widths 40 and 50 with a gap of
        // 2 give 92. No tabs give 0.
        return Math.max(0, total - metrics.gap);
    }

    /** The folder tabs: the open one raised and outlined in gold, merging into the content box. */
    private void drawTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        int bottom = top + CONTENT_TOP;
        int openLeft = -1;
        int openRight = -1;

        for (var slot : tabLayout()) {
            int x = slot.x();
            int w = slot.width();
            // Arrow slots have negative indices, so they are never drawn as the open tab.
            boolean open = slot.index() == tab;
            // Inactive tabs start 2 pixels lower; all of them reach down to the box's top edge.
            int y = bottom - TAB_HEIGHT + (open ? 0 : TAB_INACTIVE_DROP);
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < bottom;

            if (open) {
                openLeft = x;
                openRight = x + w;
                graphics.fill(x, y, x + w, bottom, CONTENT_COLOR);
                graphics.hLine(x + 1, x + w - 2, y, GOLD);
                graphics.vLine(x, y, bottom, GOLD);
                graphics.vLine(x + w - 1, y, bottom, GOLD);
            } else {
                graphics.fill(x, y, x + w, bottom, hovered ? TAB_HOVER : TAB_COLOR);
                graphics.hLine(x + 1, x + w - 2, y, WOOD);
                graphics.vLine(x, y, bottom, WOOD);
                graphics.vLine(x + w - 1, y, bottom, WOOD);
            }

            int middle = y + (bottom - y) / 2;

            if (slot.index() < 0) {
                String glyph = slot.index() == ARROW_BACK ? "<" : ">";
                graphics.drawString(font, glyph, x + (w - font.width(glyph)) / 2,
                        middle - font.lineHeight / 2 + 1, hovered ? TEXT_COLOR : MUTED_COLOR);
                continue;
            }

            var shown = data.tabs().get(slot.index());
            var metrics = slot.metrics();
            int textX = x + metrics.padding;

            if (metrics.icons() && !shown.icon().isEmpty()) {
                float scale = metrics.iconScale;
                graphics.pose().pushPose();
                // Centred on the middle: a 16-pixel icon at 0.75 is 12 pixels high, so it starts 6
                // above.
                graphics.pose().translate(x + metrics.padding, middle - ITEM_ICON_SIZE * scale / 2, 0);
                graphics.pose().scale(scale, scale, 1.0F);
                graphics.renderFakeItem(shown.icon(), 0, 0);
                graphics.pose().popPose();
                // The text moves past the scaled icon and one gap, matching tabWidth.
                textX += (int) (ITEM_ICON_SIZE * scale) + metrics.gap;
            }

            graphics.drawString(font, tabName(shown), textX, middle - font.lineHeight / 2 + 1,
                    open ? GOLD : hovered ? TEXT_COLOR : MUTED_COLOR);
        }

        // The wood line under the tabs, broken around the open one so it opens into the box.
        int boxLeft = left + CONTENT_LEFT;
        int boxRight = boxLeft + CONTENT_WIDTH;

        // openLeft stays -1 when the open tab is not in the strip, and the line then runs
        // unbroken.
        if (openLeft < 0) {
            graphics.hLine(boxLeft + 1, boxRight - 2, bottom, WOOD);
        } else {
            // The gold corner pixels below are drawn after the wood, over its ends.
            graphics.hLine(boxLeft + 1, openLeft, bottom, WOOD);
            graphics.hLine(openRight - 1, boxRight - 2, bottom, WOOD);
            // Gold corners where the open tab meets the line.
            graphics.hLine(openLeft, openLeft, bottom, GOLD);
            graphics.hLine(openRight - 1, openRight - 1, bottom, GOLD);
        }
    }

    private void drawCard(GuiGraphics graphics, SafariShopPayload.Entry entry, int index,
                          int x, int y, boolean hovered, float partialTick) {
        int x1 = x + CARD_WIDTH;
        int y1 = y + CARD_HEIGHT;
        int pictureBottom = y + PICTURE_HEIGHT;

        graphics.fillGradient(x + 1, y + 1, x1 - 1, pictureBottom, CARD_TOP, CARD_BOTTOM);
        // The name and price sit on a solid band below the picture.
        graphics.fill(x + 1, pictureBottom, x1 - 1, y1 - 1, CARD_TEXT_BAND);

        if (hovered) {
            graphics.fill(x + 1, y + 1, x1 - 1, y1 - 1, CARD_HOVER_TINT);
        }

        boolean isSelected = index == selected;
        frame(graphics, x, y, x1, y1, isSelected ? GOLD : hovered ? WOOD_LIGHT : WOOD);

        if (isSelected) {
            // A second gold frame marks the selection.
            frame(graphics, x + 1, y + 1, x1 - 1, y1 - 1, GOLD);
        }

        // Clip the picture to its area above the band.
        graphics.enableScissor(x + 2, y + 2, x1 - 2, pictureBottom);

        switch (entry.kind()) {
            case SafariShopPayload.KIND_ITEM -> drawBigItem(graphics, entry.item(), x, y);
            case SafariShopPayload.KIND_POKEMON -> {
                // Flush what is batched so far before the model is drawn.
                graphics.flush();

                // With 65-pixel cards the model box is 47 pixels, centred with 9 pixels on each
                // side.
                int size = CARD_WIDTH - 18;
                ShopPokemonModels.draw(graphics, Integer.toString(index), entry.species(), entry.aspects(),
                        x + (CARD_WIDTH - size) / 2, y + 3, size);
            }
            default -> drawBigItem(graphics, new ItemStack(Items.BARRIER), x, y);
        }

        graphics.disableScissor();

        // The level badge goes top-left; the other badges go top-right.
        if (entry.kind() == SafariShopPayload.KIND_POKEMON) {
            graphics.pose().pushPose();
            graphics.pose().translate(x + MARGIN - 3, y + 3, 200.0F);
            graphics.pose().scale(BADGE_SCALE, BADGE_SCALE, 1.0F);
            graphics.drawString(font, tr("shop.level_badge", entry.level()), 0, 0, MUTED_COLOR);
            graphics.pose().popPose();
        }

        int textY = pictureBottom + 2;
        drawName(graphics, name(entry), x, textY, entry.shiny() ? GOLD : TEXT_COLOR);

        int priceY = textY + font.lineHeight + 2;

        if (isFree(entry)) {
            Component free = tr("shop.free");
            graphics.drawString(font, free, x + (CARD_WIDTH - font.width(free)) / 2, priceY, PRICE_COLOR);
        } else if (entry.cost().isEmpty()) {
            Component price = tr("shop.price_short", SafariPointsIcon.amount(entry.price()));
            graphics.drawString(font, price, x + (CARD_WIDTH - font.width(price)) / 2, priceY,
                    data.points() >= entry.price() ? PRICE_COLOR : PRICE_TOO_HIGH);
        } else {
            drawCost(graphics, entry, x, priceY);
        }

        // One badge at most in the corner: carried, then waiting, then the stock left.
        if (alreadyCarried(entry)) {
            drawBadge(graphics, tr("shop.carried"), MUTED_COLOR, x1, y);
        } else if (entry.waitSeconds() > 0) {
            drawBadge(graphics, tr("shop.wait_badge", waitText(entry.waitSeconds())), PRICE_TOO_HIGH, x1, y);
        } else if (entry.remaining() != SafariShopPayload.UNLIMITED) {
            drawRemaining(graphics, entry.remaining(), x1, y);
        }
    }

    /** A name too wide for the card scrolls back and forth, pausing at each end. */
    private void drawName(GuiGraphics graphics, Component name, int x, int y, int colour) {
        int available = CARD_WIDTH - NAME_MARGIN * 2;
        int width = font.width(name);

        if (width <= available) {
            graphics.drawString(font, name, x + (CARD_WIDTH - width) / 2, y, colour);
            return;
        }

        int overflow = width - available;
        // A name 30 pixels too wide, at 20 pixels a second, travels for 1500 ms. A cycle is pause,
        // out, pause, back: 2 x (1500 + 1200) = 5400 ms.
        long travel = (long) (overflow / NAME_SCROLL_SPEED * 1000);
        long cycle = 2 * (travel + NAME_SCROLL_PAUSE_MS);
        // Driven by the wall clock, so the scroll needs no stored state.
        long elapsed = System.currentTimeMillis() % cycle;

        float offset;

        if (elapsed < NAME_SCROLL_PAUSE_MS) {
            offset = 0;
        } else if (elapsed < NAME_SCROLL_PAUSE_MS + travel) {
            offset = overflow * (float) (elapsed - NAME_SCROLL_PAUSE_MS) / travel;
        } else if (elapsed < 2 * NAME_SCROLL_PAUSE_MS + travel) {
            offset = overflow;
        } else {
            offset = overflow * (1.0F - (float) (elapsed - 2 * NAME_SCROLL_PAUSE_MS - travel) / travel);
        }

        // The name is clipped to the space between the margins while it slides left.
        graphics.enableScissor(x + NAME_MARGIN, y - 1, x + NAME_MARGIN + available, y + font.lineHeight);
        graphics.pose().pushPose();
        graphics.pose().translate(x + NAME_MARGIN - offset, y, 0);
        graphics.drawString(font, name, 0, 0, colour);
        graphics.pose().popPose();
        graphics.disableScissor();
    }

    /** The item costs with their counts, coloured by whether the player carries enough, followed by
     *  the points price if there is one. */
    private void drawCost(GuiGraphics graphics, SafariShopPayload.Entry entry, int x, int y) {
        List<Component> counts = new ArrayList<>();
        int width = 0;

        for (var cost : entry.cost()) {
            var count = Component.literal("×" + cost.count());
            counts.add(count);
            // Each cost takes a 10-pixel icon (16 x 0.625), a 1-pixel gap, its count text and 4
            // pixels of spacing.
            width += (int) (ITEM_ICON_SIZE * COST_ICON_SCALE) + COST_ICON_GAP + font.width(count) + COST_SPACING;
        }

        var points = entry.price() > 0 ? tr("shop.price_short", SafariPointsIcon.amount(entry.price())) : null;
        // Without a points price the trailing spacing is taken back. Two costs with, say, 12-pixel
        // counts give 2 x 27 - 4 = 50 pixels, so the row starts (65 - 50) / 2 = 7 in.
        width += points == null ? -COST_SPACING : font.width(points);
        int cursor = x + (CARD_WIDTH - width) / 2;

        for (int i = 0; i < entry.cost().size(); i++) {
            var cost = entry.cost().get(i);

            graphics.pose().pushPose();
            graphics.pose().translate(
                    cursor,
                    y + (font.lineHeight - COST_ICON_SIZE) / 2.0F - COST_ICON_GAP,
                    0);
            graphics.pose().scale(COST_ICON_SCALE, COST_ICON_SCALE, 1.0F);
            graphics.renderFakeItem(shownItem(cost), 0, 0);
            graphics.pose().popPose();
            cursor += (int) (ITEM_ICON_SIZE * COST_ICON_SCALE) + COST_ICON_GAP;

            // Every kind of the cost counts together, as in carried.
            boolean enough = carried(cost) >= cost.count();
            graphics.drawString(font, counts.get(i), cursor, y, enough ? PRICE_COLOR : PRICE_TOO_HIGH);
            cursor += font.width(counts.get(i)) + COST_SPACING;
        }

        if (points != null) {
            graphics.drawString(font, points, cursor, y,
                    data.points() >= entry.price() ? PRICE_COLOR : PRICE_TOO_HIGH);
        }
    }

    private void drawRemaining(GuiGraphics graphics, int remaining, int right, int y) {
        Component text = remaining > 0 ? tr("shop.remaining", remaining) : tr("shop.sold_out");
        drawBadge(graphics, text, remaining > 0 ? MUTED_COLOR : PRICE_TOO_HIGH, right, y);
    }

    private void drawBadge(GuiGraphics graphics, Component text, int colour, int right, int y) {
        graphics.pose().pushPose();
        // Right-aligned 3 pixels in from the card's edge, with the width measured at badge scale;
        // z 200 keeps it over the picture.
        graphics.pose().translate(right - MARGIN / 2 - font.width(text) * BADGE_SCALE, y + 3, 200.0F);
        graphics.pose().scale(BADGE_SCALE, BADGE_SCALE, 1.0F);
        graphics.drawString(font, text, 0, 0, colour);
        graphics.pose().popPose();
    }

    /** The kind of the cost that is being shown right now, cycling while the shop is open. */
    private static ItemStack shownItem(SafariShopPayload.Cost cost) {
        // Steps through the cost's items once a second, in order. A cost needs at least one item,
        // since the index is taken modulo their count.
        int index = (int) ((System.currentTimeMillis() / COST_ICON_CYCLE_MS) % cost.items().size());
        return cost.items().get(index);
    }

    /** An escape rope the player already carries. */
    private boolean alreadyCarried(SafariShopPayload.Entry entry) {
        // Only item entries holding an escape rope count, and with no player nothing is carried.
        return entry.kind() == SafariShopPayload.KIND_ITEM
                && entry.item().getItem() instanceof SafariEscapeRopeItem
                && minecraft != null
                && minecraft.player != null
                && minecraft.player.getInventory().countItem(entry.item().getItem()) > 0;
    }

    /** What the player is carrying of this cost, counting every kind that will pay part of it. */
    private int carried(SafariShopPayload.Cost cost) {
        if (minecraft == null || minecraft.player == null) {
            return 0;
        }

        int total = 0;

        for (var item : cost.items()) {
            // Every kind counts toward the same cost, so mixed kinds can meet it together.
            total += minecraft.player.getInventory().countItem(item.getItem());
        }

        return total;
    }

    private boolean hasCostItems(SafariShopPayload.Entry entry) {
        for (var cost : entry.cost()) {
            if (carried(cost) < cost.count()) {
                return false;
            }
        }

        return true;
    }

    /** A one-pixel outline with the corners left open. */
    private static void frame(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        graphics.hLine(x0 + 1, x1 - 2, y0, color);
        graphics.hLine(x0 + 1, x1 - 2, y1 - 1, color);
        graphics.vLine(x0, y0, y1 - 1, color);
        graphics.vLine(x1 - 1, y0, y1 - 1, color);
    }

    private void drawBigItem(GuiGraphics graphics, ItemStack stack, int x, int y) {
        // A 16-pixel item at 2.5 is 40 pixels, centred in the 65 x 51 picture: 12.5 in and 5.5
        // down.
        float size = ITEM_ICON_SIZE * ITEM_SCALE;

        graphics.pose().pushPose();
        graphics.pose().translate(
                x + (CARD_WIDTH - size) / 2.0F,
                y + (PICTURE_HEIGHT - size) / 2.0F,
                0);
        graphics.pose().scale(ITEM_SCALE, ITEM_SCALE, 1.0F);
        graphics.renderItem(stack, 0, 0);
        graphics.pose().popPose();

        if (stack.getCount() > 1) {
            String count = "×" + stack.getCount();
            // The count's right edge overhangs the item by 4 pixels, and its bottom lines up with
            // the item's.
            float right = x + (CARD_WIDTH + size) / 2.0F + COUNT_OVERHANG;
            float bottom = y + (PICTURE_HEIGHT + size) / 2.0F;

            graphics.pose().pushPose();
            // Raised above the item so the count draws on top of it.
            graphics.pose().translate(
                    right - font.width(count),
                    bottom - font.lineHeight,
                    ITEM_COUNT_Z);
            graphics.drawString(font, count, 0, 0, COUNT_COLOR, true);
            graphics.pose().popPose();
        }
    }

    private static Component name(SafariShopPayload.Entry entry) {
        return switch (entry.kind()) {
            case SafariShopPayload.KIND_ITEM -> entry.item().getHoverName();
            case SafariShopPayload.KIND_POKEMON -> Component.literal(ShopPokemonModels.displayName(entry.species()));
            default -> tr("shop.unavailable");
        };
    }

    /** The tab's given name, else its translation, else its id with the first letter capitalised. */
    private static Component tabName(SafariShopPayload.Tab shown) {
        if (!shown.name().isEmpty()) {
            return Component.literal(shown.name());
        }

        String key = "cobblemon_safari.shop.tab." + shown.id();
        return Language.getInstance().has(key)
                ? Component.translatable(key)
                : Component.literal(shown.id().isEmpty() ? "?" : Character.toUpperCase(shown.id().charAt(0)) + shown.id().substring(1));
    }

    private int tabWidth(SafariShopPayload.Tab shown, TabMetrics metrics) {
        int iconWidth = metrics.icons() && !shown.icon().isEmpty()
                ? (int) (ITEM_ICON_SIZE * metrics.iconScale) + metrics.gap
                : 0;
        // Must match drawTabs: normal icons add 12 + 2 pixels, tight ones 10 + 1.
        return metrics.padding * 2 + iconWidth + font.width(tabName(shown));
    }

    /** The tab index under the point, ARROW_BACK/ARROW_FORWARD on an arrow, or -1 for nothing. */
    private int tabAt(double mouseX, double mouseY) {
        int bottom = top + CONTENT_TOP;

        // The band is the open tab's full height, so a click in the 2 pixels above a lowered tab
        // still lands on it.
        if (mouseY < bottom - TAB_HEIGHT || mouseY >= bottom) {
            return -1;
        }

        for (var slot : tabLayout()) {
            if (mouseX >= slot.x() && mouseX < slot.x() + slot.width()) {
                return slot.index();
            }
        }

        return -1;
    }

    private int cardAt(double mouseX, double mouseY) {
        for (int slot = 0; slot < PER_PAGE; slot++) {
            int position = page * PER_PAGE + slot;

            if (position >= visible.size()) {
                // Slots past the end of the tab are empty and never hit.
                break;
            }

            int x = cardX(slot);
            int y = cardY(slot);

            if (mouseX >= x && mouseX < x + CARD_WIDTH && mouseY >= y && mouseY < y + CARD_HEIGHT) {
                return visible.get(position);
            }
        }

        return -1;
    }

    private int cardX(int slot) {
        return left + CONTENT_LEFT + CONTENT_PADDING + (slot % COLUMNS) * (CARD_WIDTH + CARD_GAP);
    }

    private int cardY(int slot) {
        return top + CONTENT_TOP + CONTENT_PADDING + (slot / COLUMNS) * (CARD_HEIGHT + CARD_GAP);
    }

    private int pageCount() {
        // Rounds up: 9 entries make 2 pages of 8; none make 0.
        return (visible.size() + PER_PAGE - 1) / PER_PAGE;
    }

    /** The stock indices of one tab's entries, in payload order; every entry when there are no tabs. */
    private List<Integer> entriesOf(int tabIndex) {
        List<Integer> out = new ArrayList<>();
        var entries = data.entries();

        for (int i = 0; i < entries.size(); i++) {
            // With no tabs every entry is shown under tab 0. With tabs, an entry is shown only on
            // the tab it names.
            if (data.tabs().isEmpty() || entries.get(i).tab() == tabIndex) {
                out.add(i);
            }
        }

        return out;
    }

    /** The tab the shop opens on: the first one that has anything to show. */
    private int firstTabWithEntries() {
        for (int i = 0; i < data.tabs().size(); i++) {
            if (!entriesOf(i).isEmpty()) {
                return i;
            }
        }

        // 0 when no tab has entries; the screen then shows its empty message.
        return 0;
    }

    private SafariShopPayload.Entry selectedEntry() {
        // Both -1 and an index left from an older, longer stock give null.
        return selected >= 0 && selected < data.entries().size() ? data.entries().get(selected) : null;
    }

    private static MutableComponent tr(String path, Object... args) {
        return Component.translatable("cobblemon_safari." + path, args);
    }
}
