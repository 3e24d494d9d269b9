package dev.telvitor.common.cobblemonsafari.client.banner;

import dev.telvitor.common.cobblemonsafari.decor.BannerDesigns;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerOpenPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariBannerSetPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariClientNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Design picker for a safari banner: a panel with a centred title bar, a
 * scrollable grid of cloth thumbnails and a Done button.
 *
 * <p>It lists only the designs a resource pack actually provides: every
 * banner cloth texture found at {@code textures/block/banner/*.png}, from
 * any namespace. The server sends where to apply the choice and the design
 * it started from; picking sends the choice back, and stays open so several
 * can be tried in a row.
 */
public class BannerDesignScreen extends Screen {

    /**
     * This resolves to "textures/block/banner", the folder without its trailing slash, which is
     * the form listResources takes.
     */
    private static final String TEXTURE_FOLDER = "textures/" + "block/banner/".substring(0, "block/banner/".length() - 1);
    private static final String TEXTURES_PREFIX = "textures/";
    private static final String PNG = ".png";

    private static final int PANEL_WIDTH = 232;
    private static final int PANEL_HEIGHT = 200;
    private static final int MARGIN = 10;
    private static final int TITLE_HEIGHT = 20;
    private static final int BUTTON_HEIGHT = 20;
    private static final int DONE_BUTTON_WIDTH = 100;

    private static final int THUMB_WIDTH = 24;
    private static final int THUMB_HEIGHT = 48;
    private static final int THUMB_GAP = 6;
    private static final int FRAME = 1;

    private static final int PANEL_BORDER = 0xFF5A4630;
    private static final int PANEL_COLOR = 0xEE1E2026;
    private static final int TITLE_BAR_COLOR = 0xFF2E3238;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    // backing behind each cloth thumbnail
    private static final int THUMB_BACK = 0xFF2A2D33;
    // the design the banner is carrying and the one under the pointer,
    // told apart by frame colour
    private static final int SELECTED_FRAME = 0xFFF2C14E;
    private static final int HOVER_FRAME = 0xFFB0B0B0;

    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_GAP = MARGIN - SCROLLBAR_WIDTH;
    private static final int SCROLLBAR_MIN_THUMB = 10;
    private static final int SCROLLBAR_TRACK = 0xFF2A2D33;
    private static final int SCROLLBAR_THUMB = 0xFF8A7458;
    private static final int SCROLLBAR_THUMB_HOVER = 0xFFC9A66B;
    /** sentinel: the thumb isn't held mid-drag */
    private static final double NOT_GRABBED = -1D;

    private final BlockPos pos;
    private final List<ResourceLocation> designs = new ArrayList<>();
    private ResourceLocation selected;

    private int left;
    private int top;
    private int columns;
    private int visibleRows;
    private int scrollRow;
    private boolean scrollable;
    private int gridLeft;
    private int gridAreaWidth;
    /** pointer-to-thumb distance held while dragging it, or {@link #NOT_GRABBED} */
    private double thumbGrab = NOT_GRABBED;

    private BannerDesignScreen(SafariBannerOpenPayload payload) {
        super(Component.translatable("cobblemon_safari.banner.title"));
        this.pos = payload.pos();
        // a design that doesn't parse is shown (and highlighted) as the default
        ResourceLocation current = BannerDesigns.parse(payload.design());
        this.selected = current != null ? current : BannerDesigns.DEFAULT;
    }

    /** client entry point — packet processing, on the client */
    public static void handle(SafariBannerOpenPayload payload) {
        Minecraft.getInstance().setScreen(new BannerDesignScreen(payload));
    }

    @Override
    protected void init() {
        // init runs again on resize: drop anything still held, or every
        // design would be listed twice
        designs.clear();
        // Each file id becomes its atlas sprite id by dropping "textures/" and ".png". For example
        // "cobblemon_safari:textures/block/banner/red.png" becomes
        // "cobblemon_safari:block/banner/red". Every listed design therefore starts with
        // "block/banner/", and nameOf relies on that.
        Minecraft.getInstance().getResourceManager()
                .listResources(TEXTURE_FOLDER, file -> file.getPath().endsWith(PNG))
                .keySet().forEach(file -> designs.add(ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                        file.getPath().substring(TEXTURES_PREFIX.length(),
                                file.getPath().length() - PNG.length()))));
        // this mod's own designs first, then by namespace and path
        designs.sort(Comparator.<ResourceLocation, Boolean>comparing(design -> !design.getNamespace().equals("cobblemon_safari"))
                .thenComparing(ResourceLocation::getNamespace)
                .thenComparing(ResourceLocation::getPath));

        this.left = (this.width - PANEL_WIDTH) / 2;
        this.top = (this.height - PANEL_HEIGHT) / 2;
        // the space between the title bar and the Done button
        int gridHeight = PANEL_HEIGHT - TITLE_HEIGHT - 3 * MARGIN - BUTTON_HEIGHT;
        // One gap is added because the last row has no gap after it. (130 + 6) / 54 gives 2 rows.
        this.visibleRows = Math.max(1, (gridHeight + THUMB_GAP) / (THUMB_HEIGHT + THUMB_GAP));
        this.gridLeft = this.left + MARGIN;
        this.gridAreaWidth = PANEL_WIDTH - 2 * MARGIN;
        // This must be set before maxScroll, which divides by columns; on the first init the field
        // is still 0.
        this.columns = columnsIn(this.gridAreaWidth);
        // This is decided with the full width. For example, 212 px fits 7 columns, and dropping to
        // 202 px leaves 6. Fewer columns only add rows, so the screen stays scrollable.
        this.scrollable = maxScroll() > 0;
        if (this.scrollable) {
            // the bar takes its place at the panel's right edge, so the thumbs
            // pack into what's left and re-centre around that
            this.gridAreaWidth -= SCROLLBAR_WIDTH + SCROLLBAR_GAP;
            this.columns = columnsIn(this.gridAreaWidth);
        }
        // re-clamp: a resize can leave the scroll past what's left to scroll
        this.scrollRow = Mth.clamp(this.scrollRow, 0, maxScroll());
        // A resize in mid-drag would otherwise leave a grab offset measured against the old thumb.
        this.thumbGrab = NOT_GRABBED;

        // Done only closes the screen. Each pick has already been sent to the server when it was
        // clicked.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                        button -> Minecraft.getInstance().setScreen(null))
                .bounds(this.left + (PANEL_WIDTH - DONE_BUTTON_WIDTH) / 2,
                        this.top + PANEL_HEIGHT - MARGIN - BUTTON_HEIGHT, DONE_BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    /** how many thumbs, with a gap between each pair, fit in {@code width}; at least one */
    private static int columnsIn(int width) {
        // The gap is added once to cancel the missing gap after the last thumb. For 212 px: 218 /
        // 30 = 7, and 7*24 + 6*6 = 204 fits.
        return Math.max(1, (width + THUMB_GAP) / (THUMB_WIDTH + THUMB_GAP));
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while the picker is open.
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // widgets (the Done button) first, then the grid over them, tooltip last
        super.render(graphics, mouseX, mouseY, partialTick);

        // The hovered design is found once per frame. The same value drives the frame and the
        // tooltip.
        ResourceLocation hovered = designAt(mouseX, mouseY);
        for (int i = 0; i < designs.size(); i++) {
            int[] cell = cellOf(i);
            if (cell == null) {
                continue;
            }
            ResourceLocation design = designs.get(i);
            int x = cell[0];
            int y = cell[1];

            // a frame just around the thumbnail — the one the banner carries
            // and the one under the pointer, told apart by colour
            int frame = design.equals(this.selected) ? SELECTED_FRAME
                    : design.equals(hovered) ? HOVER_FRAME : 0;
            if (frame != 0) {
                graphics.fill(x - FRAME, y - FRAME,
                        x + THUMB_WIDTH + FRAME, y + THUMB_HEIGHT + FRAME, frame);
            }
            graphics.fill(x, y, x + THUMB_WIDTH, y + THUMB_HEIGHT, THUMB_BACK);

            TextureAtlasSprite sprite = SafariBannerRenderer.sprite(design);
            // The whole sprite is stretched into the 24 by 48 cell, whatever its texel size.
            graphics.blit(x, y, 0, THUMB_WIDTH, THUMB_HEIGHT, sprite);
        }

        if (this.scrollable) {
            renderScrollbar(graphics, mouseX, mouseY);
        }

        if (hovered != null) {
            graphics.renderTooltip(this.font, nameOf(hovered), mouseX, mouseY);
        }
    }

    /** the grid's scrollbar — a track at the panel's right edge, with a thumb */
    private void renderScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = trackLeft();
        graphics.fill(x, trackTop(), x + SCROLLBAR_WIDTH, trackTop() + trackHeight(), SCROLLBAR_TRACK);
        // This is read once, so the hit test and the fill use the same position.
        int thumbTop = thumbTop();
        // lit while held or under the pointer
        boolean lit = this.thumbGrab != NOT_GRABBED
                || (mouseX >= x && mouseX < x + SCROLLBAR_WIDTH && mouseY >= thumbTop && mouseY < thumbTop + thumbHeight());
        graphics.fill(x, thumbTop, x + SCROLLBAR_WIDTH, thumbTop + thumbHeight(),
                lit ? SCROLLBAR_THUMB_HOVER : SCROLLBAR_THUMB);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // the bordered panel over the dimmed world
        graphics.fill(this.left - FRAME, this.top - FRAME,
                this.left + PANEL_WIDTH + FRAME, this.top + PANEL_HEIGHT + FRAME, PANEL_BORDER);
        graphics.fill(this.left, this.top, this.left + PANEL_WIDTH, this.top + PANEL_HEIGHT, PANEL_COLOR);
        // the head of the panel holds its title, centred
        graphics.fill(this.left, this.top, this.left + PANEL_WIDTH, this.top + TITLE_HEIGHT, TITLE_BAR_COLOR);
        graphics.drawString(this.font, this.title,
                this.left + (PANEL_WIDTH - this.font.width(this.title)) / 2,
                this.top + (TITLE_HEIGHT - this.font.lineHeight) / 2, TEXT_COLOR);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // the bar first — whether the thumb was grabbed or the track clicked,
        // the click belongs to it and never falls through to a design cell
        if (this.scrollable && onTrack(mouseX, mouseY)) {
            int thumbTop = thumbTop();
            if (mouseY >= thumbTop && mouseY < thumbTop + thumbHeight()) {
                // grabbed: keep whatever of it we clicked, so the thumb
                // doesn't jump to the pointer
                this.thumbGrab = mouseY - thumbTop;
            } else {
                // clicked away: centre the thumb there and carry on dragging
                // from the middle
                this.thumbGrab = thumbHeight() / 2D;
                dragThumbTo(mouseY);
            }
            return true;
        }

        ResourceLocation design = designAt(mouseX, mouseY);
        if (design != null) {
            this.selected = design;
            // The choice is sent as "namespace:path". The highlight moves at once, before the
            // server applies it.
            SafariClientNetwork.sendToServer(new SafariBannerSetPayload(this.pos, design.toString()));
            return true; // stay open so several designs can be tried in a row
        }
        // Anything outside the bar and the cells goes on to the widgets, such as the Done button.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.thumbGrab != NOT_GRABBED) {
            dragThumbTo(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (this.thumbGrab != NOT_GRABBED) {
            this.thumbGrab = NOT_GRABBED;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /** jumps the scroll to wherever this mouse-y puts the thumb */
    private void dragThumbTo(double mouseY) {
        // Travel is zero or less when the thumb fills the track, so there is nothing to map the
        // pointer onto.
        int travel = trackHeight() - thumbHeight();
        if (travel <= 0) {
            return;
        }
        // where along the track the thumb's top should sit, then the row that
        // position stands for, clamped so a drag past either end can't
        // scroll into empty space
        double fraction = (mouseY - this.thumbGrab - trackTop()) / travel;
        this.scrollRow = Mth.clamp((int) Math.round(fraction * maxScroll()), 0, maxScroll());
    }

    private boolean onTrack(double mouseX, double mouseY) {
        return mouseX >= trackLeft() && mouseX < trackLeft() + SCROLLBAR_WIDTH
                && mouseY >= trackTop() && mouseY < trackTop() + trackHeight();
    }

    /** the track hugs the panel's right edge, level with the grid */
    private int trackLeft() {
        return this.left + PANEL_WIDTH - MARGIN - SCROLLBAR_WIDTH;
    }

    private int trackTop() {
        return this.top + TITLE_HEIGHT + MARGIN;
    }

    private int trackHeight() {
        return this.visibleRows * (THUMB_HEIGHT + THUMB_GAP) - THUMB_GAP;
    }

    /** the thumb's length is the visible share of the whole: little to scroll, a long thumb */
    private int thumbHeight() {
        // This is ceiling division: 30 designs in 6 columns make 5 rows, and 31 make 6.
        int rows = (this.designs.size() + this.columns - 1) / this.columns;
        return Math.min(trackHeight(), Math.max(SCROLLBAR_MIN_THUMB,
                trackHeight() * this.visibleRows / Math.max(1, rows)));
    }

    /** the thumb's top, standing for where the scroll sits between its two ends */
    private int thumbTop() {
        int max = maxScroll();
        // This is guarded because maxScroll is 0 when everything fits. Otherwise the last row puts
        // the thumb flush with the track's bottom.
        return trackTop() + (max == 0 ? 0 : (trackHeight() - thumbHeight()) * this.scrollRow / max);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The sign is used so each notch moves exactly one row, whatever the wheel delta.
        // Scrolling up lowers the row. The event is always consumed, even when nothing can scroll.
        this.scrollRow = Mth.clamp(this.scrollRow - (int) Math.signum(scrollY), 0, maxScroll());
        return true;
    }

    /** how many packed rows scroll out of view at the current size */
    private int maxScroll() {
        int rows = (this.designs.size() + this.columns - 1) / this.columns;
        // An empty list, or one that fits, gives 0.
        return Math.max(0, rows - this.visibleRows);
    }

    /** top-left pixel of design {@code index}'s cell, or {@code null} if scrolled out of view */
    @Nullable
    private int[] cellOf(int index) {
        // Rows are counted from the first visible one, so rows scrolled off the top come out
        // negative.
        int row = index / this.columns - this.scrollRow;
        if (row < 0 || row >= this.visibleRows) {
            return null;
        }
        int column = index % this.columns;
        // the grid is centred in what the scrollbar left us
        int gridWidth = this.columns * THUMB_WIDTH + (this.columns - 1) * THUMB_GAP;
        int x = this.gridLeft + (this.gridAreaWidth - gridWidth) / 2 + column * (THUMB_WIDTH + THUMB_GAP);
        int y = this.top + TITLE_HEIGHT + MARGIN + row * (THUMB_HEIGHT + THUMB_GAP);
        return new int[] {x, y};
    }

    @Nullable
    private ResourceLocation designAt(double mouseX, double mouseY) {
        // Only visible cells can be hit, so a design scrolled out of view is never picked.
        for (int i = 0; i < this.designs.size(); i++) {
            int[] cell = cellOf(i);
            if (cell != null && mouseX >= cell[0] && mouseX < cell[0] + THUMB_WIDTH
                    && mouseY >= cell[1] && mouseY < cell[1] + THUMB_HEIGHT) {
                return this.designs.get(i);
            }
        }
        return null;
    }

    /** a design's tooltip name — a translation, else its file name, always present */
    private static Component nameOf(ResourceLocation design) {
        String name = design.getPath().substring("block/banner/".length());
        String fallback = name.replace('_', ' ');
        // This guards the substring on an empty name.
        if (!fallback.isEmpty()) {
            fallback = fallback.substring(0, 1).toUpperCase(Locale.ROOT) + fallback.substring(1);
        }
        // For "cobblemon_safari:block/banner/red_stripes" the key is
        // "cobblemon_safari.banner_design.cobblemon_safari.red_stripes" and the fallback is "Red
        // stripes". Slashes in a nested path become dots.
        return Component.translatableWithFallback("cobblemon_safari.banner_design."
                + design.getNamespace() + "." + name.replace('/', '.'), fallback);
    }
}
