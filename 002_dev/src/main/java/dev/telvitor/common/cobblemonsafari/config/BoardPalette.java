package dev.telvitor.common.cobblemonsafari.config;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.spawn.Rarity;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * The wall screen's colours, parsed once from {@link SafariClientConfig.BoardColors} into ARGB ints.
 *
 * <p>A colour is written {@code #RRGGBB}, which is opaque, or {@code #AARRGGBB}, which keeps its own
 * alpha; scanline, shimmer and flash use the second form to stay translucent.
 */
public final class BoardPalette {

    /** Added to a six-digit colour so it is drawn fully opaque. */
    private static final int OPAQUE = 0xFF000000;

    /**
     * Every colour field with its name in the file, so repair can walk them all in file order.
     */
    private static final List<Field> FIELDS = List.of(
            new Field("bezel", c -> c.bezel, (c, v) -> c.bezel = v),
            new Field("background", c -> c.background, (c, v) -> c.background = v),
            new Field("header", c -> c.header, (c, v) -> c.header = v),
            new Field("title", c -> c.title, (c, v) -> c.title = v),
            new Field("cell", c -> c.cell, (c, v) -> c.cell = v),
            new Field("text", c -> c.text, (c, v) -> c.text = v),
            new Field("muted", c -> c.muted, (c, v) -> c.muted = v),
            new Field("star", c -> c.star, (c, v) -> c.star = v),
            new Field("liveOn", c -> c.liveOn, (c, v) -> c.liveOn = v),
            new Field("liveOff", c -> c.liveOff, (c, v) -> c.liveOff = v),
            new Field("barBackground", c -> c.barBackground, (c, v) -> c.barBackground = v),
            new Field("barRotation", c -> c.barRotation, (c, v) -> c.barRotation = v),
            new Field("barSessionOk", c -> c.barSessionOk, (c, v) -> c.barSessionOk = v),
            new Field("barSessionLow", c -> c.barSessionLow, (c, v) -> c.barSessionLow = v),
            new Field("barSessionCritical", c -> c.barSessionCritical, (c, v) -> c.barSessionCritical = v),
            new Field("rarityCommon", c -> c.rarityCommon, (c, v) -> c.rarityCommon = v),
            new Field("rarityUncommon", c -> c.rarityUncommon, (c, v) -> c.rarityUncommon = v),
            new Field("rarityRare", c -> c.rarityRare, (c, v) -> c.rarityRare = v),
            new Field("rarityUltraRare", c -> c.rarityUltraRare, (c, v) -> c.rarityUltraRare = v),
            new Field("scanline", c -> c.scanline, (c, v) -> c.scanline = v),
            new Field("shimmer", c -> c.shimmer, (c, v) -> c.shimmer = v),
            new Field("flash", c -> c.flash, (c, v) -> c.flash = v));

    private final int bezel;
    private final int background;
    private final int header;
    private final int title;
    private final int cell;
    private final int text;
    private final int muted;
    private final int star;
    private final int liveOn;
    private final int liveOff;
    private final int barBackground;
    private final int barRotation;
    private final int barSessionOk;
    private final int barSessionLow;
    private final int barSessionCritical;
    private final int rarityCommon;
    private final int rarityUncommon;
    private final int rarityRare;
    private final int rarityUltraRare;
    private final int scanline;
    private final int shimmer;
    private final int flash;

    private BoardPalette(SafariClientConfig.BoardColors colors) {
        // Each colour falls back to its own default when it does not parse, so a palette built
        // from unrepaired colours still draws.
        SafariClientConfig.BoardColors defaults = new SafariClientConfig.BoardColors();
        this.bezel = color(colors.bezel, defaults.bezel);
        this.background = color(colors.background, defaults.background);
        this.header = color(colors.header, defaults.header);
        this.title = color(colors.title, defaults.title);
        this.cell = color(colors.cell, defaults.cell);
        this.text = color(colors.text, defaults.text);
        this.muted = color(colors.muted, defaults.muted);
        this.star = color(colors.star, defaults.star);
        this.liveOn = color(colors.liveOn, defaults.liveOn);
        this.liveOff = color(colors.liveOff, defaults.liveOff);
        this.barBackground = color(colors.barBackground, defaults.barBackground);
        this.barRotation = color(colors.barRotation, defaults.barRotation);
        this.barSessionOk = color(colors.barSessionOk, defaults.barSessionOk);
        this.barSessionLow = color(colors.barSessionLow, defaults.barSessionLow);
        this.barSessionCritical = color(colors.barSessionCritical, defaults.barSessionCritical);
        this.rarityCommon = color(colors.rarityCommon, defaults.rarityCommon);
        this.rarityUncommon = color(colors.rarityUncommon, defaults.rarityUncommon);
        this.rarityRare = color(colors.rarityRare, defaults.rarityRare);
        this.rarityUltraRare = color(colors.rarityUltraRare, defaults.rarityUltraRare);
        this.scanline = color(colors.scanline, defaults.scanline);
        this.shimmer = color(colors.shimmer, defaults.shimmer);
        this.flash = color(colors.flash, defaults.flash);
    }

    public static BoardPalette from(SafariClientConfig.BoardColors colors) {
        return new BoardPalette(colors);
    }

    /**
     * Puts back the default of every colour that is missing or not a valid hex colour, naming each
     * one in the log.
     *
     * @return whether any colour was changed, so the caller knows to rewrite the file
     */
    public static boolean repair(SafariClientConfig.BoardColors colors, String fileName) {
        SafariClientConfig.BoardColors defaults = new SafariClientConfig.BoardColors();
        boolean changed = false;
        for (Field field : FIELDS) {
            String value = field.get.apply(colors);
            if (parse(value) != null) {
                continue;
            }
            String replacement = field.get.apply(defaults);
            // Example of the logged line: "Invalid board.colors.title=#FFB0 in
            // cobblemon_safari/client.json, using #FFB000".
            CobblemonSafari.LOGGER.warn("Invalid board.colors.{}={} in {}, using {}",
                    field.name, value, fileName, replacement);
            field.set.accept(colors, replacement);
            changed = true;
        }
        return changed;
    }

    /**
     * The colour of a rarity's label.
     */
    public int rarity(Rarity rarity) {
        return switch (rarity) {
            case COMMON -> rarityCommon;
            case UNCOMMON -> rarityUncommon;
            case RARE -> rarityRare;
            case ULTRA_RARE -> rarityUltraRare;
        };
    }

    public int bezel() {
        return bezel;
    }

    public int background() {
        return background;
    }

    public int header() {
        return header;
    }

    public int title() {
        return title;
    }

    public int cell() {
        return cell;
    }

    public int text() {
        return text;
    }

    public int muted() {
        return muted;
    }

    public int star() {
        return star;
    }

    public int liveOn() {
        return liveOn;
    }

    public int liveOff() {
        return liveOff;
    }

    public int barBackground() {
        return barBackground;
    }

    public int barRotation() {
        return barRotation;
    }

    public int barSessionOk() {
        return barSessionOk;
    }

    public int barSessionLow() {
        return barSessionLow;
    }

    public int barSessionCritical() {
        return barSessionCritical;
    }

    public int scanline() {
        return scanline;
    }

    public int shimmer() {
        return shimmer;
    }

    /** Keeps its alpha byte: the painter fades the flash down from it. */
    public int flash() {
        return flash;
    }

    private static int color(@Nullable String value, String fallback) {
        Integer parsed = parse(value);
        // The defaults always parse, so the fallback is never null.
        return parsed != null ? parsed : parse(fallback);
    }

    /**
     * {@code #RRGGBB} gives an opaque colour and {@code #AARRGGBB} its own alpha; anything else,
     * null included, gives null.
     */
    @Nullable
    private static Integer parse(@Nullable String value) {
        if (value == null || !value.startsWith("#")) {
            return null;
        }
        String digits = value.substring(1);
        if (digits.length() != 6 && digits.length() != 8) {
            return null;
        }
        for (int i = 0; i < digits.length(); i++) {
            // Checked digit by digit, because parseUnsignedInt would also take a leading '+'.
            if (Character.digit(digits.charAt(i), 16) < 0) {
                return null;
            }
        }
        // Eight digits fill all 32 bits, so the unsigned parse keeps alpha values of 0x80 and up.
        int argb = Integer.parseUnsignedInt(digits, 16);
        return digits.length() == 6 ? OPAQUE | argb : argb;
    }

    /** One colour field of {@link SafariClientConfig.BoardColors}, read and written by name. */
    private record Field(String name,
                         Function<SafariClientConfig.BoardColors, String> get,
                         BiConsumer<SafariClientConfig.BoardColors, String> set) {
    }
}
