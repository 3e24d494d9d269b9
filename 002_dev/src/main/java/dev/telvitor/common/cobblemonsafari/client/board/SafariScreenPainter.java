package dev.telvitor.common.cobblemonsafari.client.board;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.telvitor.common.cobblemonsafari.block.WallScreenContent;
import dev.telvitor.common.cobblemonsafari.bounty.Bounty;
import dev.telvitor.common.cobblemonsafari.client.BountyClientState;
import dev.telvitor.common.cobblemonsafari.client.DexClientState;
import dev.telvitor.common.cobblemonsafari.client.FeaturedClientState;
import dev.telvitor.common.cobblemonsafari.client.SafariClientState;
import dev.telvitor.common.cobblemonsafari.client.SafariLandscapes;
import dev.telvitor.common.cobblemonsafari.client.StatsClientState;
import dev.telvitor.common.cobblemonsafari.config.BoardPalette;
import dev.telvitor.common.cobblemonsafari.config.SafariClientConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariClientConfigManager;
import dev.telvitor.common.cobblemonsafari.config.WallScreenFooter;
import dev.telvitor.common.cobblemonsafari.network.SafariDexPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariFeaturedPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariStatsPayload;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;
import dev.telvitor.common.cobblemonsafari.util.HabitatNames;
import dev.telvitor.common.cobblemonsafari.util.Ticks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Paints one of the bindable wall screens. The sign is scaled onto a fixed canvas
 * whose short side is 120 px, so layout is decided in canvas px and stays sharp at
 * any size.
 *
 * <p>Names <b>flap</b> into place when revealed, and text wider than its room
 * <b>scrolls</b> as a marquee.
 */
public class SafariScreenPainter {

    // ── Layout, on the fixed 120 px short-side canvas ─────────────────────────
    private static final float CANVAS_SHORT_SIDE = 120f;
    private static final float BEZEL = 1.5f;
    private static final float PADDING = 2.5f;
    private static final float GAP = 2f;
    private static final float HEADER_HEIGHT = 13f;
    private static final float HEADER_MARGIN = 3f;
    private static final float HEADER_SPACING = 4f;
    private static final float LIVE_DOT_SIZE = 4f;
    private static final float FOOTER_HEIGHT = 20f;
    private static final float BAR_HEIGHT = 6f;
    private static final float LINE_HEIGHT = 9f;
    private static final float RARITY_STRIP = 2f;

    // ── Pages: cells smaller than this put fewer entries on a page ────────────
    private static final float MIN_CELL_WIDTH = 38f;
    private static final float MIN_CELL_HEIGHT = 40f;

    private static final float CELL_ASPECT = 0.85f;

    // ── Stats page: six stat tiles (label + big value) ────────────────────────
    private static final float MIN_TILE_WIDTH = 40f;
    private static final float MIN_TILE_HEIGHT = 22f;
    /** Tiles are wider than tall — the value line is the star of the cell. */
    private static final float TILE_ASPECT = 2.0f;
    private static final float TILE_VALUE_MAX_SCALE = 2.0f;
    private static final float TILE_INNER_GAP = 2f;

    // ── Mission page: rows, one per bounty ────────────────────────────────────
    private static final float MIN_ROW_HEIGHT = 22f;
    private static final float MAX_ROW_HEIGHT = 30f;
    private static final float ROW_BAR_HEIGHT = 3f;
    private static final float ROW_STRIP = 2f;

    // ── Dex page: one row per habitat ─────────────────────────────────────────
    private static final float MIN_DEX_ROW_HEIGHT = 16f;
    /** Minimum column width used to decide how many columns fit. */
    private static final float MIN_DEX_COLUMN_WIDTH = 90f;

    /**
     * Text is authored at this cell width; narrower cells shrink it (to a floor), so the
     * visible size depends on how many species share the page, never on the bezel.
     */
    private static final float CELL_TEXT_REFERENCE_WIDTH = 64f;
    /** Floor for the cell text scale. */
    private static final float MIN_CELL_TEXT_SCALE = 0.50f;
    /** Habitat line as a fraction of the name line, so names stay the star of a cell. */
    private static final float SUBTEXT_SCALE = 0.72f;

    // ── Model sizing: bounded by the band the lines leave free, so two lines always fit.
    private static final float MIN_MODEL_SHARE = 0.45f;
    private static final float MODEL_FILL = 0.62f;
    private static final float MODEL_WIDTH_FILL = 0.55f;
    private static final float MODEL_POP_OUT = 0.35f;

    // Draw order on the quad plane: background → fills → details → text → overlay.
    private static final float Z_BACKGROUND = 0f;
    private static final float Z_PANEL = 0.25f;
    private static final float Z_DETAIL = 0.5f;
    private static final float Z_GLOW = 0.6f;
    private static final float Z_DETAIL_TOP = 0.7f;
    private static final float Z_SCANLINE = 0.8f;
    private static final float Z_TEXT = 0.9f;
    private static final float Z_OVERLAY = 1.2f;

    // ── Model motion ──────────────────────────────────────────────────────────
    private static final long SPIN_PERIOD_MS = 12_000L;
    /** Per-cell phase offset: neighbouring cells never spin in lock-step. */
    private static final float SPIN_PHASE_DEGREES = 47f;

    // ── Sprites ───────────────────────────────────────────────────────────────
    private static final float SPRITE_FILL = 1.0f;
    /** Horizontal margin kept free on each side of the sprite, in canvas px. */
    private static final float SPRITE_SIDE_MARGIN = 2f;
    /** Idle float amplitude, in canvas px; deliberately per-cell staggered. */
    private static final float SPRITE_BOB_PIXELS = 0.75f;
    private static final long SPRITE_BOB_PERIOD_MS = 2_400L;
    private static final long SPRITE_BOB_STAGGER_MS = 300L;
    /** Opaque white = the sprite's own colors, untouched (the tint multiplies). */
    private static final int SPRITE_TINT = 0xFFFFFFFF;

    private static final long PAGE_DURATION_MS = 7000L;

    // ── Marquee (text wider than its cell) ────────────────────────────────────
    private static final float MARQUEE_SPEED = 12f;
    private static final long MARQUEE_PAUSE_MS = 1500L;
    /** Float epsilon for the per-glyph clip test. */
    private static final float CLIP_TOLERANCE = 0.01f;

    private static final long SCANLINE_PERIOD_MS = 3500L;
    private static final float SCANLINE_HEIGHT = 6f;
    private static final long LIVE_BLINK_PERIOD_MS = 1000L;
    private static final long SHIMMER_PERIOD_MS = 2500L;
    private static final float SHIMMER_WIDTH = 8f;
    private static final long GLOW_PERIOD_MS = 1600L;
    private static final long FLASH_MS = 300L;

    // ── Flap reveal ───────────────────────────────────────────────────────────
    private static final long FLAP_CHAR_DELAY_MS = 40L;
    /** Cells unflap in this order: left-to-right, top-to-bottom. */
    private static final long FLAP_CELL_STAGGER_MS = 150L;
    private static final long FLAP_SETTLE_MS = 250L;
    private static final long FLAP_FRAME_MS = 60L;
    private static final String FLAP_GLYPHS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final long CONNECTING_DOT_MS = 400L;

    // Glow alpha pulses between these bounds.
    private static final int GLOW_MIN_ALPHA = 0x30;
    private static final int GLOW_ALPHA_RANGE = 0x90;

    private static final int ALPHA_SHIFT = 24;
    private static final int ALPHA_MAX = 0xFF;

    /** Landscape tint: multiplied over the scene to dim it behind the panels. */
    private static final int LANDSCAPE_TINT = 0xFFB4B4B4;
    private static final int RGB_MASK = 0x00FFFFFF;

    private final Font font;
    private BoardPalette pal = SafariClientConfigManager.palette();
    /** Re-read once per frame: flipping the background image needs no re-bind. */
    private boolean landscape;
    /** Re-read once per frame: real sprites instead of 3D models. */
    private boolean spriteMode;
    /** Panel chrome alpha, resolved once per frame. */
    private int panelAlpha = ALPHA_MAX;

    public SafariScreenPainter(Font font) {
        this.font = font;
    }

    /**
     * Paints the screen onto a canvas whose short side is 120 px (pushes its own
     * pose, leaves the caller's untouched).
     */
    void paintScreen(PoseStack stack, MultiBufferSource buffers, float width, float height,
                     long gameTime, WallScreenContent content) {
        // The palette is re-read each frame so a config change shows without a re-bind.
        this.pal = SafariClientConfigManager.palette();

        // Canvas units per block. For a 3×2 sign, scale is 120 / 2 = 60, so the canvas is 180×120
        // px and one canvas px is 1/60 of a block.
        float scale = CANVAS_SHORT_SIDE / Math.min(width, height);
        float pixelSize = 1f / scale;
        stack.pushPose();
        // Flip Y so canvas y grows downward.
        stack.scale(pixelSize, -pixelSize, pixelSize);
        BoardPainter p = new BoardPainter(stack, buffers, font);
        // Animations run on wall-clock millis, so they keep moving even when game ticks stall. The
        // session bar still reads game time, because remaining ticks are counted in game time.
        drawScreen(p, width * scale, height * scale, System.currentTimeMillis(), gameTime, content);
        stack.popPose();
    }

    private void drawScreen(BoardPainter p, float w, float h, long now, long gameTime,
                            WallScreenContent content) {
        // Backing = bezel; the body inside it shows the landscape or the plain background.
        p.fill(0, 0, w, h, Z_BACKGROUND, pal.bezel());
        float bodyLeft = BEZEL;
        float bodyTop = BEZEL;
        float bodyRight = w - BEZEL;
        float bodyBottom = h - BEZEL;
        SafariClientConfig.Board board = SafariClientConfigManager.get().board;
        this.landscape = board.backgroundImage;
        this.spriteMode = board.useSprites;
        // Example: an opacity of 0.8 gives round(204.0) = 204 (0xCC). This alpha is only applied
        // by panel(), and only over a landscape.
        this.panelAlpha = (int) Math.round(board.panelOpacity * ALPHA_MAX);
        if (landscape) {
            drawLandscape(p, bodyLeft, bodyTop, bodyRight, bodyBottom, sceneOf(content));
        } else {
            // The depth 0.125 sits between the bezel (0) and the panels (0.25), so panels stay on
            // top.
            p.fill(bodyLeft, bodyTop, bodyRight, bodyBottom, 0.125f, pal.background());
        }

        float left = bodyLeft + PADDING;
        float right = bodyRight - PADDING;
        float top = bodyTop + PADDING;

        float headerBottom = top + HEADER_HEIGHT;
        float bodyStart = headerBottom + GAP;
        float footerTop = bodyBottom - PADDING - FOOTER_HEIGHT;
        float bodyEnd = footerTop - GAP;

        // The body is drawn before the header because the header's page counter needs the Page
        // that the body returns.
        Page page = switch (content) {
            case STATS -> drawStats(p, left, bodyStart, right, bodyEnd, now, gameTime);
            case BOUNTIES -> drawBounties(p, left, bodyStart, right, bodyEnd, now);
            case DEX -> drawDex(p, left, bodyStart, right, bodyEnd, now);
            default -> drawBody(p, left, bodyStart, right, bodyEnd, FeaturedClientState.entries(), now);
        };
        drawHeader(p, left, top, right, page, now, titleKey(content));
        drawFooter(p, left, footerTop, right, now, gameTime, footerOf(board, content));
        drawScanline(p, bodyLeft, bodyTop, bodyRight, bodyBottom, now);

        // The full-panel flash marks a change of the specials rotation.
        long sinceChange = now - FeaturedClientState.changedAtMillis();
        // The sinceChange >= 0 check skips the flash when the change stamp is ahead of this
        // client's clock.
        if (content == WallScreenContent.FEATURED && FeaturedClientState.received()
                && sinceChange >= 0 && sinceChange < FLASH_MS) {
            int peak = pal.flash() >>> ALPHA_SHIFT;
            // Linear fade from the palette's own alpha down to zero. At 150 ms the alpha is half
            // the peak, and at 300 ms it is gone.
            int alpha = (int) (peak * (1f - sinceChange / (float) FLASH_MS));
            p.fill(bodyLeft, bodyTop, bodyRight, bodyBottom, Z_OVERLAY, (alpha << ALPHA_SHIFT) | (pal.flash() & RGB_MASK));
        }
    }

    /** The scene that belongs behind each page: specials on the board, stats and dex on the Record. */
    private static SafariLandscapes.Scene sceneOf(WallScreenContent content) {
        return switch (content) {
            case STATS, DEX -> SafariLandscapes.RECORD;
            case BOUNTIES -> SafariLandscapes.MISSIONS;
            default -> SafariLandscapes.BOARD;
        };
    }

    /** The page title key for a config-time content kind. */
    private static String titleKey(WallScreenContent content) {
        return switch (content) {
            case STATS -> "screen.stats_title";
            case BOUNTIES -> "screen.bounties_title";
            case DEX -> "screen.dex_title";
            default -> "screen.title";
        };
    }

    private void drawHeader(BoardPainter p, float left, float top, float right, Page page, long now,
                            String titleKey) {
        p.fill(left, top, right, top + HEADER_HEIGHT, Z_PANEL, panel(pal.header()));
        float textTop = top + GAP + 1f;
        float contentLeft = left + HEADER_MARGIN;
        float contentRight = right - HEADER_MARGIN;

        String live = tr("screen.live").toUpperCase(Locale.ROOT);
        // The counter only appears with more than one page, reading for example "2/3".
        String counter = page.count() > 1 ? (page.index() + 1) + "/" + page.count() : "";
        float counterWidth = counter.isEmpty() ? 0 : p.width(counter) + HEADER_SPACING;
        float liveWidth = p.width(live) + LIVE_DOT_SIZE + HEADER_SPACING;
        float reserved = counterWidth + liveWidth;

        String title = tr(titleKey).toUpperCase(Locale.ROOT);
        // Full title while it fits beside the labels, otherwise the short form.
        float titleRoom = contentRight - contentLeft - reserved;
        if (p.width(title) > titleRoom) {
            title = tr(titleKey + "_short").toUpperCase(Locale.ROOT);
        }
        // If even the short title doesn't fit, the LIVE label gives way.
        boolean showLive = p.width(title) <= contentRight - contentLeft - reserved;

        float cursor = contentRight;
        if (showLive) {
            cursor -= p.width(live);
            p.text(live, cursor, textTop, Z_TEXT, 1f, pal.muted());
            cursor -= GAP;
        }

        // Blinking "alive" dot, ~1 Hz.
        boolean visible = (now / (LIVE_BLINK_PERIOD_MS / 2)) % 2 == 0;
        float dotTop = top + 4.5f;
        p.fill(cursor - LIVE_DOT_SIZE, dotTop, cursor, dotTop + LIVE_DOT_SIZE, Z_DETAIL,
                visible ? pal.liveOn() : pal.liveOff());
        cursor -= LIVE_DOT_SIZE + HEADER_SPACING;

        if (!counter.isEmpty()) {
            cursor -= p.width(counter);
            p.text(counter, cursor, textTop, Z_TEXT, 1f, pal.muted());
            cursor -= HEADER_SPACING;
        }

        // The title takes whatever width is left left of the counter, cut to fit.
        p.text(p.fit(title, cursor - contentLeft), contentLeft, textTop, Z_TEXT, 1f, pal.title());
    }

    private record Page(int index, int count) {
        static final Page SINGLE = new Page(0, 1);
    }

    private record Grid(int columns, int rows, float cellWidth, float cellHeight) {}

    /** The Pokémon page: lay out cells, picking the arrangement that maximises cell size. */
    private Page drawBody(BoardPainter p, float left, float top, float right, float bottom,
                          List<SafariFeaturedPayload.Entry> specials, long now) {
        float centreY = (top + bottom) / 2f - LINE_HEIGHT / 2f;
        if (!FeaturedClientState.received()) {
            // The dot count cycles 0..3, stepping every 400 ms.
            int dots = (int) ((now / CONNECTING_DOT_MS) % 4);
            String connecting = tr("screen.connecting") + ".".repeat(dots);
            drawCentered(p, connecting, left, right, centreY, pal.muted());
            return Page.SINGLE;
        }
        if (!FeaturedClientState.enabled()) {
            drawCentered(p, tr("screen.featured_off"), left, right, centreY, pal.muted());
            return Page.SINGLE;
        }

        // The swarm, if any, is appended as the last card so it pages like any other cell.
        SafariFeaturedPayload.Entry swarm = FeaturedClientState.swarm();
        // The list is copied only when a swarm is appended. This way the list handed in from
        // FeaturedClientState is never modified.
        List<SafariFeaturedPayload.Entry> entries = swarm == null ? specials : new ArrayList<>(specials);
        if (swarm != null) {
            entries.add(swarm);
        }
        // An index of -1 matches no cell when there is no swarm.
        int swarmIndex = swarm == null ? -1 : entries.size() - 1;
        if (entries.isEmpty()) {
            drawCentered(p, tr("board.empty"), left, right, centreY, pal.muted());
            return Page.SINGLE;
        }

        float width = right - left;
        float height = bottom - top;

        // Start with every entry on one page and shrink the page until the cells are big enough.
        int perPage = entries.size();
        Grid grid = bestGrid(perPage, width, height);
        while (perPage > 1 && (grid.cellWidth() < MIN_CELL_WIDTH || grid.cellHeight() < MIN_CELL_HEIGHT)) {
            perPage--;
            grid = bestGrid(perPage, width, height);
        }

        // Ceiling division: 7 entries at 3 per page give 3 pages. perPage never drops below 1, so
        // this never divides by zero.
        int pageCount = (entries.size() + perPage - 1) / perPage;
        // Pages cycle on the wall clock, so screens on clients with matching clocks show the same
        // page.
        int pageIndex = (int) ((now / PAGE_DURATION_MS) % pageCount);
        // With several pages, each page flip replays the reveal; otherwise only a rotation change does.
        long revealStart = pageCount > 1
                ? Math.max(FeaturedClientState.changedAtMillis(), now - now % PAGE_DURATION_MS)
                : FeaturedClientState.changedAtMillis();
        int start = pageIndex * perPage;
        int end = Math.min(entries.size(), start + perPage);

        for (int i = start; i < end; i++) {
            int cell = i - start;
            // Row-major order: cells fill a row left to right before the next row starts.
            int col = cell % grid.columns();
            int row = cell / grid.columns();
            float cellLeft = left + col * (grid.cellWidth() + GAP);
            float cellTop = top + row * (grid.cellHeight() + GAP);
            drawCell(p, cellLeft, cellTop, grid.cellWidth(), grid.cellHeight(), entries.get(i),
                    i == swarmIndex, cell, revealStart, now);
        }
        return new Page(pageIndex, pageCount);
    }

    // ── Stats page ────────────────────────────────────────────────────────────

    private record StatTile(String label, Component value) {}

    private Page drawStats(BoardPainter p, float left, float top, float right, float bottom,
                           long now, long gameTime) {
        SafariStatsPayload stats = StatsClientState.stats();
        if (stats == null) {
            int dots = (int) ((now / CONNECTING_DOT_MS) % 4);
            drawCentered(p, tr("screen.connecting") + ".".repeat(dots), left, right,
                    (top + bottom) / 2f - LINE_HEIGHT / 2f, pal.muted());
            return Page.SINGLE;
        }

        List<StatTile> tiles = List.of(
                new StatTile(tr("screen.stats.points"), SafariPointsIcon.amount(stats.points())),
                new StatTile(tr("screen.stats.catches"), Component.literal(String.valueOf(stats.catches()))),
                new StatTile(tr("screen.stats.species"), Component.literal(String.valueOf(stats.species()))),
                new StatTile(tr("screen.stats.shiny"), Component.literal(String.valueOf(stats.shinies()))),
                new StatTile(tr("screen.stats.best"), Component.literal(String.valueOf(stats.bestSession()))),
                // Live: includes the elapsed part of the running session.
                new StatTile(tr("screen.stats.time"), Component.literal(Ticks.format(liveTimeHunted(stats, gameTime)))));

        float width = right - left;
        float height = bottom - top;
        int perPage = tiles.size();
        Grid grid = bestGrid(perPage, width, height, TILE_ASPECT);
        while (perPage > 1 && (grid.cellWidth() < MIN_TILE_WIDTH || grid.cellHeight() < MIN_TILE_HEIGHT)) {
            perPage--;
            grid = bestGrid(perPage, width, height, TILE_ASPECT);
        }

        int pageCount = (tiles.size() + perPage - 1) / perPage;
        int pageIndex = (int) ((now / PAGE_DURATION_MS) % pageCount);
        int start = pageIndex * perPage;
        int end = Math.min(tiles.size(), start + perPage);

        for (int i = start; i < end; i++) {
            int cell = i - start;
            float cellLeft = left + (cell % grid.columns()) * (grid.cellWidth() + GAP);
            float cellTop = top + (cell / grid.columns()) * (grid.cellHeight() + GAP);
            drawStatTile(p, cellLeft, cellTop, grid.cellWidth(), grid.cellHeight(), tiles.get(i));
        }
        return new Page(pageIndex, pageCount);
    }

    /**
     * Stored time hunted plus the elapsed part of the active session, in ticks
     * (capped at {@code Integer.MAX_VALUE}).
     */
    private static int liveTimeHunted(SafariStatsPayload stats, long gameTime) {
        // Elapsed session ticks are granted minus remaining, clamped at 0, so a remaining value
        // above granted adds nothing.
        long ticks = Ticks.fromSeconds(stats.secondsHunted());
        if (SafariClientState.isActive()) {
            ticks += Math.max(0, SafariClientState.grantedTicks() - SafariClientState.remainingTicks(gameTime));
        }
        // The long sum is narrowed to int only after it is capped.
        return (int) Math.min(Integer.MAX_VALUE, ticks);
    }

    /** One stat: a fitted small label line, then the value scaled into the room left below it. */
    private void drawStatTile(BoardPainter p, float left, float top, float width, float height, StatTile tile) {
        p.fill(left, top, left + width, top + height, Z_PANEL, panel(pal.cell()));

        // The label scale follows the cell width. A 32 px tile gives 0.5 × 0.72 = 0.36, and a tile
        // 64 px or wider gives 0.72.
        float scale = Math.max(MIN_CELL_TEXT_SCALE, Math.min(1f, width / CELL_TEXT_REFERENCE_WIDTH)) * SUBTEXT_SCALE;
        // Room is converted to unscaled font px, because fit measures unscaled text.
        float room = (width - 2 * TILE_INNER_GAP) / scale;
        String label = p.fit(tile.label(), room);
        float labelWidth = p.width(label) * scale;
        p.text(label, left + (width - labelWidth) / 2f, top + TILE_INNER_GAP, Z_TEXT, scale, pal.muted());

        float valueTop = top + TILE_INNER_GAP * 2 + LINE_HEIGHT * scale;
        float valueRoom = height - (valueTop - top) - TILE_INNER_GAP;
        // A floor of 1 px keeps an empty value from dividing by zero.
        float valueWidth = Math.max(1f, p.width(tile.value()));
        // The value scale is the smallest of the cap, the width fit and the height fit. For
        // example, a 20 px value in a 60 px tile fits at 56 / 20 = 2.8, which is capped to 2.
        float valueScale = Math.min(TILE_VALUE_MAX_SCALE,
                Math.min((width - 2 * TILE_INNER_GAP) / valueWidth, valueRoom / LINE_HEIGHT));
        // valueRoom goes to zero or below when the label uses up the tile's height.
        if (valueScale <= 0f) {
            return; // no room left for the value
        }
        // The value owns the cell below the label: centred on what remains.
        float valueX = left + (width - valueWidth * valueScale) / 2f;
        float valueY = valueTop + (valueRoom - LINE_HEIGHT * valueScale) / 2f;
        p.text(tile.value(), valueX, valueY, Z_TEXT, valueScale, pal.title());
    }

    // ── Mission page ──────────────────────────────────────────────────────────

    private Page drawBounties(BoardPainter p, float left, float top, float right, float bottom, long now) {
        float centreY = (top + bottom) / 2f - LINE_HEIGHT / 2f;
        if (!BountyClientState.hasBounties()) {
            drawCentered(p, tr("bounty.none"), left, right, centreY, pal.muted());
            return Page.SINGLE;
        }

        List<Bounty> bounties = BountyClientState.bounties();
        float height = bottom - top;

        int perPage = bounties.size();
        // Rows are dropped from the page until each row reaches 22 px, or only one row is left.
        while (perPage > 1 && rowHeight(perPage, height) < MIN_ROW_HEIGHT) {
            perPage--;
        }
        // Rows are capped at 30 px, so a short list leaves empty space at the bottom rather than
        // stretching.
        float rowHeight = Math.min(MAX_ROW_HEIGHT, rowHeight(perPage, height));

        int pageCount = (bounties.size() + perPage - 1) / perPage;
        int pageIndex = (int) ((now / PAGE_DURATION_MS) % pageCount);
        int start = pageIndex * perPage;
        int end = Math.min(bounties.size(), start + perPage);

        for (int i = start; i < end; i++) {
            float rowTop = top + (i - start) * (rowHeight + GAP);
            // The absolute index is passed because the row's progress is looked up by position in
            // BountyClientState.
            drawBountyRow(p, left, rowTop, right, rowHeight, bounties.get(i), i, now);
        }
        return new Page(pageIndex, pageCount);
    }

    // ── Dex page ──────────────────────────────────────────────────────────────

    private Page drawDex(BoardPainter p, float left, float top, float right, float bottom, long now) {
        float centreY = (top + bottom) / 2f - LINE_HEIGHT / 2f;
        SafariDexPayload dex = DexClientState.dex();
        if (dex == null) {
            int dots = (int) ((now / CONNECTING_DOT_MS) % 4);
            drawCentered(p, tr("screen.connecting") + ".".repeat(dots), left, right, centreY, pal.muted());
            return Page.SINGLE;
        }
        if (dex.habitats().isEmpty()) {
            drawCentered(p, tr("screen.dex.empty"), left, right, centreY, pal.muted());
            return Page.SINGLE;
        }

        // The overall total leads, then one row per habitat.
        List<DexRow> rows = new ArrayList<>(dex.habitats().size() + 1);
        rows.add(new DexRow(tr("screen.dex.total"), dex.caught(), dex.total(), true));
        for (SafariDexPayload.Habitat habitat : dex.habitats()) {
            String name = HabitatNames.name(habitat.biome()).getString();
            rows.add(new DexRow(name, habitat.caught(), habitat.total(), false));
        }

        float width = right - left;
        float height = bottom - top;
        // Columns that fit at 90 px each. For example, a 200 px body gives (202) / (92) = 2
        // columns.
        int columns = Math.max(1, (int) ((width + GAP) / (MIN_DEX_COLUMN_WIDTH + GAP)));

        // Column-major: rows fill a column top-to-bottom before the next one starts. A column
        // is as tall as the body allows, and fewer columns are used when there are too few rows.
        int perColumn = rows.size();
        while (perColumn > 1 && rowHeight(perColumn, height) < MIN_DEX_ROW_HEIGHT) {
            perColumn--;
        }
        // Fewer columns are used when the rows run out first. For example, 5 rows at 4 per column
        // need only 2 columns.
        columns = Math.min(columns, (rows.size() + perColumn - 1) / perColumn);
        float columnWidth = (width - (columns - 1) * GAP) / columns;
        float rowHeight = Math.min(MAX_ROW_HEIGHT, rowHeight(perColumn, height));

        int perPage = perColumn * columns;
        int pageCount = (rows.size() + perPage - 1) / perPage;
        int pageIndex = (int) ((now / PAGE_DURATION_MS) % pageCount);
        int start = pageIndex * perPage;
        int end = Math.min(rows.size(), start + perPage);

        for (int i = start; i < end; i++) {
            int slot = i - start;
            // Column-major order: slot / perColumn picks the column and slot % perColumn picks the
            // row.
            float columnLeft = left + (slot / perColumn) * (columnWidth + GAP);
            float rowTop = top + (slot % perColumn) * (rowHeight + GAP);
            drawDexRow(p, columnLeft, rowTop, columnLeft + columnWidth, rowHeight, rows.get(i), now);
        }
        return new Page(pageIndex, pageCount);
    }

    /**
     * One habitat: a single line (mark + name + count), a progress bar under it.
     * The accent strip, mark, bar and count turn the "done" colour when complete.
     */
    private void drawDexRow(BoardPainter p, float left, float top, float right, float height,
                            DexRow row, long now) {
        // A habitat with a total of 0 never counts as complete.
        boolean complete = row.total() > 0 && row.caught() >= row.total();
        // Accent precedence: complete beats the overall row, which beats the default.
        int accent = complete ? pal.barSessionOk() : row.overall() ? pal.star() : pal.barRotation();
        p.fill(left, top, right, top + height, Z_PANEL, panel(pal.cell()));
        p.fill(left, top, left + RARITY_STRIP, top + height, Z_DETAIL, accent);

        // The full line stack is 2 + 9 + 2 + 3 + 2 = 18 px. A 16 px row scales its text to 16 / 18
        // ≈ 0.89, with a floor of 0.5.
        final float LINES_HEIGHT = TILE_INNER_GAP + LINE_HEIGHT + TILE_INNER_GAP + ROW_BAR_HEIGHT + TILE_INNER_GAP;
        float scale = Math.max(MIN_CELL_TEXT_SCALE, Math.min(1f, height / LINES_HEIGHT));
        float cursor = top + TILE_INNER_GAP;
        float textLeft = left + RARITY_STRIP + TILE_INNER_GAP;
        float textRight = right - TILE_INNER_GAP;

        String counts = row.caught() + "/" + row.total();
        float countWidth = p.width(counts) * scale;
        // The count is right-aligned so it stays readable while the name scrolls.
        p.text(counts, textRight - countWidth, cursor, Z_TEXT, scale, complete ? accent : pal.text());

        // ✔ when complete, a bullet otherwise.
        String mark = complete ? "\u2714 " : "\u2022 ";
        float markWidth = p.width(mark) * scale;
        p.text(mark, textLeft, cursor, Z_TEXT, scale, accent);

        // The name scrolls when it doesn't fit between the mark and the count.
        float labelLeft = textLeft + markWidth;
        // This keeps a gap of two inner gaps between the scrolling name and the right-aligned
        // count.
        float labelRight = textRight - countWidth - 2 * TILE_INNER_GAP;
        drawMarquee(p, row.name(), labelLeft, labelRight, cursor, scale,
                row.overall() ? pal.star() : pal.text(), now, false);
        cursor += LINE_HEIGHT * scale + TILE_INNER_GAP;

        // Progress bar spanning under the labels: how done this biome is.
        if (cursor + ROW_BAR_HEIGHT <= top + height) {
            p.fill(textLeft, cursor, textRight, cursor + ROW_BAR_HEIGHT, Z_DETAIL, panel(pal.barBackground()));
            // Math.max(1, total) avoids dividing by zero. With a total of 0, any caught value
            // above 0 fills the whole bar.
            float fraction = Math.min(1f, row.caught() / (float) Math.max(1, row.total()));
            p.fill(textLeft, cursor, textLeft + (textRight - textLeft) * fraction,
                    cursor + ROW_BAR_HEIGHT, Z_DETAIL_TOP, accent);
        }
    }

    /** A line of the dex page — one habitat, or the total (which leads). */
    private record DexRow(String name, int caught, int total, boolean overall) {}

    /**
     * Equal shares after the gaps between rows. For example, 80 px split into 3 rows gives (80 -
     * 4) / 3 ≈ 25.3 px each.
     */
    private static float rowHeight(int rows, float height) {
        return (height - (rows - 1) * GAP) / rows;
    }

    /**
     * One mission: a single line (description + count), the reward drawn like a
     * price tag, and a compact progress bar beside it — one accent strip carrying
     * the progress colour.
     */
    private void drawBountyRow(BoardPainter p, float left, float top, float right, float height,
                               Bounty bounty, int index, long now) {
        int progress = BountyClientState.progress(index);
        // A bounty whose count is 0 reads as complete even with no progress.
        boolean complete = progress >= bounty.count();
        int accent = complete ? pal.barSessionOk() : pal.barRotation();
        p.fill(left, top, right, top + height, Z_PANEL, panel(pal.cell()));
        p.fill(left, top, left + ROW_STRIP, top + height, Z_DETAIL, accent);

        // The line stack is 9 + 2 + 6.48 + 2 + 2 = 21.48 px. A 22 px row keeps scale 1, and a row
        // under 21.48 px shrinks toward 0.5.
        final float LINES_HEIGHT = LINE_HEIGHT + TILE_INNER_GAP
                + LINE_HEIGHT * SUBTEXT_SCALE + TILE_INNER_GAP + TILE_INNER_GAP;
        float scale = Math.max(MIN_CELL_TEXT_SCALE, Math.min(1f, height / LINES_HEIGHT));
        float subScale = scale * SUBTEXT_SCALE;
        float textLeft = left + ROW_STRIP + TILE_INNER_GAP;
        float textRight = right - TILE_INNER_GAP;
        float cursor = top + TILE_INNER_GAP;

        // Progress count right-aligned; a complete mission gets the ✔.
        String count = Math.min(progress, bounty.count()) + "/" + bounty.count();
        float countWidth = p.width(count) * scale;
        p.text(count, textRight - countWidth, cursor, Z_TEXT, scale, complete ? accent : pal.text());

        // The description scrolls when it doesn't fit.
        String mark = complete ? "\u2714 " : "\u2022 ";
        float markWidth = p.width(mark) * scale;
        p.text(mark, textLeft, cursor, Z_TEXT, scale, accent);

        drawMarquee(p, bounty.describe().getString(), textLeft + markWidth,
                textRight - countWidth - 2 * TILE_INNER_GAP, cursor, scale,
                complete ? pal.muted() : pal.text(), now, false);
        cursor += LINE_HEIGHT * scale + TILE_INNER_GAP;

        // Reward price tag + progress bar share a line: the amount on the left, the
        // bar fills whatever room is left on the right.
        Component reward = Component.literal("+").append(SafariPointsIcon.amount(bounty.reward()));
        float rewardWidth = p.width(reward) * subScale;
        p.text(reward, textLeft, cursor, Z_TEXT, subScale, pal.star());

        float barLeft = textLeft + rewardWidth + TILE_INNER_GAP * 2;
        // The bar is centred vertically on the reward line.
        float barCentre = cursor + (LINE_HEIGHT * subScale - ROW_BAR_HEIGHT) / 2f;
        // The bar is left out when the reward text already reaches the right edge.
        if (barLeft < textRight) {
            p.fill(barLeft, barCentre, textRight, barCentre + ROW_BAR_HEIGHT, Z_DETAIL, panel(pal.barBackground()));
            float fraction = Math.min(1f, progress / (float) Math.max(1, bounty.count()));
            p.fill(barLeft, barCentre, barLeft + (textRight - barLeft) * fraction,
                    barCentre + ROW_BAR_HEIGHT, Z_DETAIL_TOP, accent);
        }
    }

    /** Card-cell variant — the Pokémon page. */
    private static Grid bestGrid(int count, float width, float height) {
        return bestGrid(count, width, height, CELL_ASPECT);
    }

    /**
     * Among all column counts, the one whose cells are largest (height weighted by the
     * target aspect).
     */
    private static Grid bestGrid(int count, float width, float height, float aspect) {
        Grid best = null;
        float bestScore = -1f;
        // Count must be at least 1, or null is returned. Example: 6 stat tiles in 200×80 at aspect
        // 2. With 2 columns the score is min(99, 25.3 × 2) = 50.7. With 3 columns it is min(65.3,
        // 39 × 2) = 65.3. With 6 columns it is 31.7. So 3 columns win.
        for (int columns = 1; columns <= count; columns++) {
            int rows = (count + columns - 1) / columns;
            float cellWidth = (width - (columns - 1) * GAP) / columns;
            float cellHeight = (height - (rows - 1) * GAP) / rows;
            float score = Math.min(cellWidth, cellHeight * aspect);
            // The strict > keeps the fewer-column grid when scores tie.
            if (score > bestScore) {
                bestScore = score;
                best = new Grid(columns, rows, cellWidth, cellHeight);
            }
        }
        return best;
    }

    /**
     * Draws the species' sprite as a flat, gently bobbing image filling its band.
     * Returns {@code false} when no sprite is found (the caller then renders the model).
     */
    private boolean drawSprite(BoardPainter p, float left, float width, float top, float bottom,
                               SafariFeaturedPayload.Entry entry, int cell, long now) {
        ResourceLocation sprite =
                PokemonSprites.find(entry.species(), new HashSet<>(entry.aspects()));
        if (sprite == null) {
            return false;
        }
        // The sprite is a square limited by the band height and by the width minus both side
        // margins. When there is no room, false hands off to the model.
        float side = Math.min(bottom - top, (width - 2 * SPRITE_SIDE_MARGIN)) * SPRITE_FILL;
        if (side <= 0) {
            return false;
        }
        // Idle float, staggered per cell so the wall never nods in lock-step.
        double phase = 2.0 * Math.PI * ((now + cell * SPRITE_BOB_STAGGER_MS) % SPRITE_BOB_PERIOD_MS) / SPRITE_BOB_PERIOD_MS;
        float bob = (float) Math.sin(phase) * SPRITE_BOB_PIXELS;
        float x0 = left + (width - side) / 2f;
        float y0 = (top + bottom) / 2f - side / 2f + bob;
        // above the panel, below the text: the name and habitat stay readable.
        p.image(sprite, x0, y0, x0 + side, y0 + side, Z_DETAIL, 0f, 0f, 1f, 1f, SPRITE_TINT);
        return true;
    }

    private void drawCell(BoardPainter p, float left, float top, float width, float height,
                          SafariFeaturedPayload.Entry entry, boolean swarm, int cell, long revealStart, long now) {
        int rarityColour = rarityColor(entry);
        p.fill(left, top, left + width, top + height, Z_PANEL, panel(pal.cell()));
        p.fill(left, top, left + width, top + RARITY_STRIP, Z_DETAIL, rarityColour);

        // Specials and ultra-rares glow.
        if (entry.special() || entry.rarity() == Rarity.ULTRA_RARE) {
            drawGlow(p, left, top, width, height, rarityColour, now);
        }

        float textScale = Math.max(MIN_CELL_TEXT_SCALE, Math.min(1f, width / CELL_TEXT_REFERENCE_WIDTH));
        float subScale = textScale * SUBTEXT_SCALE;
        float nameLineHeight = LINE_HEIGHT * textScale;
        float subLineHeight = LINE_HEIGHT * subScale;

        // The habitat line is shown only while the model band keeps its minimum share of the cell.
        boolean habitatVisible = height - RARITY_STRIP - nameLineHeight - 2 * subLineHeight - 2 * TILE_INNER_GAP
                >= height * MIN_MODEL_SHARE;
        float textHeight = nameLineHeight + (habitatVisible ? 2f : 1f) * subLineHeight;
        float textTop = top + height - TILE_INNER_GAP - textHeight;

        // ── Model: the band above all text ──────────────────────────────────
        float modelTop = top + RARITY_STRIP + TILE_INNER_GAP;
        float modelBottom = textTop - 1f;
        float maxTextWidth = (width - 2 * TILE_INNER_GAP) / textScale;
        // The model height is the smaller of 62% of the band and 55% of the cell width. It is
        // never negative, so a cramped cell skips the model.
        float modelHeight = Math.max(0f, Math.min((modelBottom - modelTop) * MODEL_FILL, width * MODEL_WIDTH_FILL));
        // The model stands centred vertically in its band.
        float feetY = modelBottom - (modelBottom - modelTop - modelHeight) / 2f;

        boolean rendered = false;
        // Fallback chain: sprite when sprite mode is on, then the 3D model, then a "?" when
        // neither renders.
        if (spriteMode && modelBottom > modelTop) {
            rendered = drawSprite(p, left, width, modelTop, modelBottom, entry, cell, now);
        }
        if (!rendered && modelHeight > 0f) {
            PoseStack pose = p.poseStack();
            pose.pushPose();
            // The model's origin is lifted off the quad plane past the text depth, by an amount
            // that grows with model height.
            pose.translate(left + width / 2f, feetY, Z_TEXT + modelHeight * MODEL_POP_OUT);
            // One full turn every 12 s, offset 47° per cell.
            float yaw = (now % SPIN_PERIOD_MS) / (float) SPIN_PERIOD_MS * 360f + cell * SPIN_PHASE_DEGREES;
            rendered = BoardPokemonModels.render(entry.species(), new HashSet<>(entry.aspects()), pose, p.buffers(),
                    LightTexture.FULL_BRIGHT, modelHeight, yaw);
            pose.popPose();
        }
        if (!rendered) {
            // The "?" scales with the band, at 60% of its height in lines, but never below 1.
            float markScale = Math.max(1f, (modelBottom - modelTop) / LINE_HEIGHT * 0.6f);
            float markX = left + (width - p.width("?") * markScale) / 2f;
            float markY = (modelTop + modelBottom) / 2f - LINE_HEIGHT * markScale / 2f;
            p.text("?", markX, markY, Z_TEXT, markScale, pal.muted());
        }

        // ── Text: name (flap-reveal), rarity line, habitat line ─────────────
        String prefix = entry.special() ? "\u2605 " : "";
        // Room is in unscaled font px because maxTextWidth was already divided by textScale. The
        // star prefix is subtracted so that prefix and name fit together.
        String name = p.fit(BoardPokemonModels.displayName(entry.species()), maxTextWidth - p.width(prefix));
        // The stagger delays each cell by 150 ms. Cell 3 starts flapping 450 ms after revealStart,
        // so elapsed may be negative here.
        long elapsed = now - revealStart - cell * FLAP_CELL_STAGGER_MS;
        String shown = flap(name, elapsed, cell);
        // Width is measured on the final name, not the scrambled text, so the centring does not
        // jitter while glyphs flap.
        float nameWidth = (p.width(prefix) + p.width(name)) * textScale;
        float nameLeft = left + (width - nameWidth) / 2f;
        if (!prefix.isEmpty()) {
            p.text(prefix, nameLeft, textTop, Z_TEXT, textScale, pal.star());
            nameLeft += p.width(prefix) * textScale;
        }
        p.text(shown, nameLeft, textTop, Z_TEXT, textScale, pal.text());

        float textLeft = left + TILE_INNER_GAP;
        float textRight = left + width - TILE_INNER_GAP;
        // Swarm beats rarity on the rarity line.
        String rarityLabel = swarm ? tr("screen.swarm") : entry.rarity().displayName().getString();
        drawMarquee(p, rarityLabel, textLeft, textRight, textTop + nameLineHeight, subScale, rarityColour, now);
        if (habitatVisible) {
            drawMarquee(p, habitatNames(entry.habitats()), textLeft, textRight,
                    textTop + nameLineHeight + subLineHeight, subScale, pal.muted(), now);
        }
    }

    /**
     * Draws {@code text} at an absolute scale, centred while it fits and marqueed
     * back and forth (pause–travel–pause) inside {@code [x0, x1]} when it doesn't —
     * only glyphs fully inside the range are drawn.
     */
    private void drawMarquee(BoardPainter p, String text, float x0, float x1, float y0,
                             float scale, int color, long now) {
        drawMarquee(p, text, x0, x1, y0, scale, color, now, true);
    }

    /**
     * {@code centred=false} left-aligns text that fits instead of centring it; text
     * that doesn't fit scrolls either way.
     */
    private void drawMarquee(BoardPainter p, String text, float x0, float x1, float y0,
                             float scale, int color, long now, boolean centred) {
        float room = x1 - x0;
        float total = p.width(text) * scale;
        if (total <= room) {
            float left = centred ? x0 + (room - total) / 2f : x0;
            p.text(text, left, y0, Z_TEXT, scale, color);
            return;
        }
        float span = total - room;
        // Travel time at 12 px/s. A 30 px overflow gives 2500 ms of travel, so one full cycle is 2
        // × (1500 + 2500) = 8000 ms. A tiny overflow can round travel down to 0. In that case the
        // two travel branches are never reached, so no division by zero happens.
        long travel = (long) (span / MARQUEE_SPEED * 1000f);
        long full = 2 * (MARQUEE_PAUSE_MS + travel);
        // floorMod keeps the phase in [0, full) whatever the sign of now.
        long phase = Math.floorMod(now, full);
        float scroll;
        if (phase < MARQUEE_PAUSE_MS) {
            scroll = 0f;
        } else if (phase < MARQUEE_PAUSE_MS + travel) {
            scroll = span * (phase - MARQUEE_PAUSE_MS) / (float) travel;
        } else if (phase < 2 * MARQUEE_PAUSE_MS + travel) {
            scroll = span;
        } else {
            scroll = span * (1f - (phase - 2 * MARQUEE_PAUSE_MS - travel) / (float) travel);
        }
        StringBuilder visible = new StringBuilder();
        float firstX = -1f;
        float cursor = x0 - scroll;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            float charWidth = p.width(new String(Character.toChars(codePoint))) * scale;
            // A glyph is kept only if it lies wholly inside [x0, x1], so clipped edges simply
            // vanish. Each code point is measured alone, which keeps surrogate pairs together.
            if (cursor >= x0 - CLIP_TOLERANCE && cursor + charWidth <= x1 + CLIP_TOLERANCE) {
                if (firstX < 0) {
                    firstX = cursor;
                }
                visible.appendCodePoint(codePoint);
            }
            cursor += charWidth;
            i += Character.charCount(codePoint);
        }
        // The kept glyphs are drawn as one run starting at the first kept glyph. When nothing
        // fits, firstX stays at -1 and nothing is drawn.
        if (firstX >= 0) {
            p.text(visible.toString(), firstX, y0, Z_TEXT, scale, color);
        }
    }

    /** Soft breathing rim: the rarity colour faded in and out inside the cell border. */
    private void drawGlow(BoardPainter p, float left, float top, float width, float height, int color, long now) {
        double phase = (now % GLOW_PERIOD_MS) / (double) GLOW_PERIOD_MS * Math.PI * 2.0;
        // The glow alpha swings between 0x30 and 0x30 + 0x90 = 0xC0 over each 1.6 s.
        int alpha = GLOW_MIN_ALPHA + (int) (GLOW_ALPHA_RANGE * (0.5 + 0.5 * Math.sin(phase)));
        int argb = (alpha << ALPHA_SHIFT) | (color & RGB_MASK);
        float thick = 1f;
        p.fill(left, top, left + width, top + thick, Z_GLOW, argb);
        p.fill(left, top + height - thick, left + width, top + height, Z_GLOW, argb);
        p.fill(left, top + thick, left + thick, top + height - thick, Z_GLOW, argb);
        p.fill(left + width - thick, top + thick, left + width, top + height - thick, Z_GLOW, argb);
    }

    /** What the footer shows for each page, as configured. */
    private static WallScreenFooter footerOf(SafariClientConfig.Board board, WallScreenContent content) {
        return switch (content) {
            case STATS -> board.footers.stats;
            case BOUNTIES -> board.footers.missions;
            case DEX -> board.footers.dex;
            default -> board.footers.specials;
        };
    }

    private void drawFooter(BoardPainter p, float left, float top, float right, long now, long gameTime,
                            WallScreenFooter mode) {
        float fraction;
        String labelKey;
        String readout;
        int barColor;
        // The session readout needs an active session. Otherwise even a SESSION footer falls back
        // to the rotation countdown.
        if (mode == WallScreenFooter.SESSION && SafariClientState.isActive()) {
            int remaining = SafariClientState.remainingTicks(gameTime);
            // Never divide by zero, and never show more than a full bar.
            int granted = Math.max(1, Math.max(SafariClientState.grantedTicks(), remaining));
            fraction = remaining / (float) granted;
            labelKey = SafariClientState.isRunning() ? "screen.session_left" : "screen.session_paused";
            readout = Ticks.format(remaining);
            barColor = sessionColor(remaining, SafariClientConfigManager.get());
        } else {
            // Otherwise: the time to the next rotation.
            if (!FeaturedClientState.received() || !FeaturedClientState.enabled()) {
                // With no featured data, or featured turned off, the footer stays blank.
                return;
            }
            long remaining = FeaturedClientState.millisUntilRotation(now);
            long length = FeaturedClientState.rotationLengthMillis();
            // A rotation length of 0 gives an empty bar instead of dividing by zero.
            fraction = length > 0 ? remaining / (float) length : 0f;
            labelKey = "screen.next_rotation";
            // Milliseconds are rounded up to whole seconds, so 1500 ms reads as 2 s and the
            // readout only shows 0 once time is up.
            readout = Ticks.format(Ticks.fromSeconds((remaining + 999L) / 1000L));
            barColor = pal.barRotation();
        }

        float textTop = top + 1f;
        // The label gets the room left beside the readout; fall back to the short form.
        float readoutWidth = p.width(readout);
        // The label gets the width left beside the readout. Beyond the short form it is cut by
        // fit.
        float labelWidth = right - left - readoutWidth - HEADER_SPACING;
        String label = tr(labelKey);
        if (p.width(label) > labelWidth) {
            label = tr(labelKey + "_short");
        }
        p.text(p.fit(label, labelWidth), left, textTop, Z_TEXT, 1f, pal.muted());
        p.text(readout, right - readoutWidth, textTop, Z_TEXT, 1f, barColor);

        float barTop = top + FOOTER_HEIGHT - BAR_HEIGHT;
        float barBottom = barTop + BAR_HEIGHT;
        p.fill(left, barTop, right, barBottom, Z_PANEL, panel(pal.barBackground()));
        // The fraction is clamped to [0, 1] so the fill never leaves the bar.
        float clamped = Math.max(0f, Math.min(1f, fraction));
        float fillRight = left + (right - left) * clamped;
        p.fill(left, barTop, fillRight, barBottom, Z_DETAIL, barColor);

        // Shimmer sweep marching through the filled part of the bar.
        float span = fillRight - left;
        if (span > SHIMMER_WIDTH) {
            float progress = (now % SHIMMER_PERIOD_MS) / (float) SHIMMER_PERIOD_MS;
            // The shimmer starts 8 px before the left edge and ends at the fill's right edge. Its
            // drawn part is clipped to the filled span.
            float shimmerLeft = left + (span + SHIMMER_WIDTH) * progress - SHIMMER_WIDTH;
            p.fill(Math.max(left, shimmerLeft), barTop, Math.min(fillRight, shimmerLeft + SHIMMER_WIDTH),
                    barBottom, Z_TEXT, pal.shimmer());
        }
    }

    /** Green → amber → red as {@code hud.lowTimeSeconds} / {@code hud.criticalTimeSeconds} near. */
    private int sessionColor(int remainingTicks, SafariClientConfig config) {
        // Seconds are rounded up, so the bar colour changes on the same second the readout shows.
        int seconds = Ticks.toSecondsCeil(remainingTicks);
        if (seconds <= config.hud.criticalTimeSeconds) {
            return pal.barSessionCritical();
        }
        if (seconds <= config.hud.lowTimeSeconds) {
            return pal.barSessionLow();
        }
        return pal.barSessionOk();
    }

    private void drawScanline(BoardPainter p, float left, float top, float right, float bottom, long now) {
        float progress = (now % SCANLINE_PERIOD_MS) / (float) SCANLINE_PERIOD_MS;
        // The sweep enters from above the body and leaves below it. Its drawn height is clipped to
        // the body.
        float sweepTop = top + (bottom - top + SCANLINE_HEIGHT) * progress - SCANLINE_HEIGHT;
        p.fill(left, Math.max(top, sweepTop), right, Math.min(bottom, sweepTop + SCANLINE_HEIGHT), Z_SCANLINE, pal.scanline());
    }

    /**
     * Flap reveal: characters scramble until {@code elapsed} passes their slot,
     * then the final string is shown whole — whitespace never scrambles, so word
     * gaps stay stable from the very first frame.
     */
    private static String flap(String target, long elapsed, int cell) {
        // After the last glyph's slot plus the settle time, the name is returned as is. Example:
        // an 8-char name is fully shown after 8 × 40 + 250 = 570 ms.
        if (elapsed >= target.length() * FLAP_CHAR_DELAY_MS + FLAP_SETTLE_MS) {
            return target;
        }
        // A negative elapsed value (a cell still waiting for its stagger) is clamped to frame 0.
        // Its glyphs stay scrambled until their slot passes.
        long frame = Math.max(0L, elapsed) / FLAP_FRAME_MS;
        StringBuilder out = new StringBuilder(target.length());
        for (int i = 0; i < target.length(); i++) {
            char ch = target.charAt(i);
            // Glyph i settles at i × 40 + 250 ms, so names lock in from left to right.
            if (Character.isWhitespace(ch) || elapsed >= i * FLAP_CHAR_DELAY_MS + FLAP_SETTLE_MS) {
                out.append(ch);
            } else {
                // Deterministic scramble keyed by frame, glyph index and cell. The same frame
                // always shows the same glyphs, and each glyph changes once per 60 ms frame.
                long hash = (frame * 31L + i) * 0x9E3779B97F4A7C15L + cell;
                // The mixed high bits are reduced to an index in 0..35 of FLAP_GLYPHS. The
                // unsigned shift keeps the value non-negative before floorMod.
                out.append(FLAP_GLYPHS.charAt((int) Math.floorMod(hash >>> 17, (long) FLAP_GLYPHS.length())));
            }
        }
        return out.toString();
    }

    /**
     * Draws the landscape as a textured quad. Wider signs crop vertically around
     * the scene's horizon, taller ones horizontally from the centre — the image is
     * always cut to match the sign, never squashed.
     */
    private void drawLandscape(BoardPainter p, float left, float top, float right, float bottom, SafariLandscapes.Scene scene) {
        float width = right - left;
        float height = bottom - top;
        float signAspect = width / height;
        float textureAspect = scene.width() / (float) scene.height();
        float u0 = 0f;
        float v0 = 0f;
        float u1 = 1f;
        float v1 = 1f;
        if (signAspect > textureAspect) {
            // Wider sign: only part of the image height is shown, centred on the horizon and
            // clamped to the image. Example: a sign of aspect 2.0 over a texture of 1.5 shows 0.75
            // of the height. With the horizon at 0.6, v runs from 0.225 to 0.975.
            float shown = textureAspect / signAspect;
            v0 = Math.max(0f, Math.min(1f - shown, scene.horizon() - shown / 2f));
            v1 = v0 + shown;
        } else {
            float shown = signAspect / textureAspect;
            // Taller sign: an equal strip is cropped from each side.
            u0 = (1f - shown) / 2f;
            u1 = u0 + shown;
        }
        p.image(scene.forTime(Minecraft.getInstance().level), left, top, right, bottom, 0.125f, u0, v0, u1, v1,
                LANDSCAPE_TINT);
    }

    /**
     * Over a landscape, solid chrome follows the panel-opacity setting; translucent
     * colours are kept as-is.
     */
    private int panel(int colour) {
        // Only fully opaque colours take the panel alpha. Colours that are already translucent,
        // and everything drawn when there is no landscape, keep their own alpha.
        if (!landscape || colour >>> ALPHA_SHIFT != ALPHA_MAX) {
            return colour;
        }
        return (panelAlpha << ALPHA_SHIFT) | (colour & RGB_MASK);
    }

    private void drawCentered(BoardPainter p, String text, float left, float right, float topY, int color) {
        String fitted = p.fit(text, right - left);
        p.text(fitted, left + (right - left - p.width(fitted)) / 2f, topY, Z_TEXT, 1f, color);
    }

    private int rarityColor(SafariFeaturedPayload.Entry entry) {
        return pal.rarity(entry.rarity());
    }

    private static String habitatName(ResourceLocation biome) {
        if (biome == null) {
            return tr("board.habitat_unknown");
        }
        return HabitatNames.name(biome).getString();
    }

    /** All of a species' biomes, joined by the localized separator. */
    private static String habitatNames(List<ResourceLocation> habitats) {
        if (habitats.isEmpty()) {
            return tr("board.habitat_unknown");
        }
        String separator = tr("board.habitat_separator");
        StringBuilder out = new StringBuilder();
        for (ResourceLocation biome : habitats) {
            // The separator only goes between items, never before the first one.
            if (!out.isEmpty()) {
                out.append(separator);
            }
            out.append(habitatName(biome));
        }
        return out.toString();
    }

    private static String tr(String key, Object... args) {
        // Every key is looked up under the cobblemon_safari namespace.
        return Component.translatable("cobblemon_safari." + key, args).getString();
    }
}
