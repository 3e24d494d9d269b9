/*
 * Checks board colour handling. repair resets malformed or null hex strings to their defaults and
 * reports whether it changed anything. from packs the strings into ARGB ints.
 */
package dev.telvitor.common.cobblemonsafari.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvitor.common.cobblemonsafari.spawn.Rarity;

import org.junit.jupiter.api.Test;

class BoardPaletteTest {

    @Test
    void badColoursAreRepairedToTheirDefaultsAndReported() {
        SafariClientConfig.BoardColors colors = new SafariClientConfig.BoardColors();
        // Four hex digits are neither six nor eight, so the value counts as malformed.
        colors.title = "#FFB0";
        colors.rarityRare = "not a colour";
        colors.flash = null;
        assertTrue(BoardPalette.repair(colors, "cobblemon_safari/client.json"));
        assertEquals("#FFB000", colors.title);
        assertEquals("#55FFFF", colors.rarityRare);
        // repair gave each field its own default back, including the null flash.
        assertEquals("#90FFFFFF", colors.flash);
        // A second pass finds nothing left to repair, so the file is not rewritten again.
        assertFalse(BoardPalette.repair(colors, "cobblemon_safari/client.json"));
    }

    @Test
    void sixDigitsAreOpaqueAndEightKeepTheirAlpha() {
        SafariClientConfig.BoardColors colors = new SafariClientConfig.BoardColors();
        colors.text = "#12ab34";
        BoardPalette palette = BoardPalette.from(colors);
        // Six digits gain an opaque alpha byte, and lower-case letters are accepted: #12ab34
        // becomes 0xFF12AB34.
        assertEquals(0xFF12AB34, palette.text());
        // The default flash keeps its own alpha of 0x90. The unsigned shift stops the negative int
        // from sign-extending into 0xFFFFFF90.
        assertEquals(0x90, palette.flash() >>> 24);
        assertEquals(0xFF55FFFF, palette.rarity(Rarity.RARE));
    }
}
