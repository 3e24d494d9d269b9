package dev.telvitor.common.cobblemonsafari.shop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

/**
 * The shop as the launcher runs it with the client: {@code /safari shop} sends the page, the screen's buy button sends
 * the purchase back, and the server charges, limits and delivers.
 */
class SafariShopTest {
    // Window pixels at 854x480: the first card, the fourth card, the buy button, the Balls and Tickets tabs, the
    // second kind in the pay-with picker and its Confirm button.
    private static final String FIRST_CARD = "click 218 170";
    private static final String FOURTH_CARD = "click 632 170";
    private static final String SECOND_CARD = "click 356 170";
    private static final String BUY = "click 600 447";
    private static final String BALLS_TAB = "click 395 74";
    private static final String TICKETS_TAB = "click 595 74";
    private static final String SECOND_KIND = "click 234 210";
    private static final String CONFIRM = "click 320 305";

    private static String run(Path dir, String... lines) throws Exception {
        return Launcher.run(String.join("\n", lines), "--client", "--gameDir", dir.toString());
    }

    /**
     * A points buy delivers the Pokémon to the party; a free claim starts its cooldown; a trade for a tag cost takes
     * the picked kind first; the limits are kept in the world and still hold after a restart.
     */
    @Test
    void theShopSellsAndKeepsItsLimits(@TempDir Path dir) throws Exception {
        String out = run(dir, "op Player", "safari points add Player 300", "give Player cobblemon:cheri_berry 20",
                "give Player cobblemon:oran_berry 10", "execute as Player run safari shop",
                FIRST_CARD, BUY, "cobblemon party Player",
                BALLS_TAB, FIRST_CARD, BUY, BUY, "screen",
                TICKETS_TAB, SECOND_CARD, BUY, SECOND_KIND, CONFIRM, "inventory Player");
        assertTrue(out.contains("Bought Tauros for 200"), out);
        assertTrue(out.contains("Party of Player:\n  Tauros level 45"), out);
        assertTrue(out.contains("You received 32 × Safari Ball."), out);
        assertTrue(out.contains("text at 532 440: Wait 24:00 h"), out);
        assertTrue(out.contains("Traded 10 × Oran Berry, 14 × Cheri Berry for 1 × Safari Ticket."), out);
        assertTrue(out.contains("6 cobblemon:cheri_berry") && out.contains("1 cobblemon_safari:safari_ticket"), out);
        assertTrue(Files.readString(dir.resolve("config/cobblemon_safari/shop.json")).contains("\"tauros level=45\""));

        String again = run(dir, "execute as Player run safari shop", "screen", BALLS_TAB, "screen");
        assertTrue(again.contains("Tauros") && again.contains("Sold out"), again);
        assertTrue(again.contains("Wait 24:00 h") || again.contains("Wait 23:59 h"), again);
    }

    /** A player who is not an operator buys only near the gate or a rest house: elsewhere the buy is refused. */
    @Test
    void aBuyFarFromTheShopIsRefused(@TempDir Path dir) throws Exception {
        String out = run(dir, "safari points add Player 300", "execute as Player run safari shop", FIRST_CARD, BUY);
        assertTrue(out.contains("You are too far from the Safari shop."), out);
    }
}
