package dev.telvitor.common.cobblemonsafari.shop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

/**
 * The shop as the launcher runs it with the client: {@code /safari shop} sends the page, the screen's buy button sends
 * the purchase back, and the server charges, limits and delivers.
 */
class SafariShopTest {
    // Window pixels at 854x480: cards (first, second, fourth; first of the second row), the buy button, the next
    // page button, the Balls, Cooking and Tickets tabs, the second kind in the pay-with picker and its Confirm button.
    private static final String FIRST_CARD = "click 218 170";
    private static final String SECOND_CARD = "click 356 170";
    private static final String ROW_TWO_CARD = "click 218 328";
    private static final String BUY = "click 600 447";
    private static final String NEXT_PAGE = "click 280 440";
    private static final String BALLS_TAB = "click 395 74";
    private static final String COOKING_TAB = "click 495 74";
    private static final String TICKETS_TAB = "click 595 74";
    private static final String SECOND_KIND = "click 234 210";
    private static final String CONFIRM = "click 320 305";

    private static String run(Path dir, String... lines) throws Exception {
        return Launcher.run(String.join("\n", lines), "--client", "--gameDir", dir.toString());
    }

    /** An operator with 3000 points opens the shop with {@code /safari shop}, then the lines run. */
    private static String shop(Path dir, String... lines) throws Exception {
        return run(dir, Stream.concat(Stream.of("op Player", "safari points add Player 3000",
                "execute as Player run safari shop"), Stream.of(lines)).toArray(String[]::new));
    }

    /**
     * {@code /safari shop} sends the page, and the client's screen shows its tabs, offers, prices and limits;
     * points wear the icon glyph of the mod's font, in the shop and in the operator's chat.
     */
    @Test
    void theShopCommandOpensThePage(@TempDir Path dir) throws Exception {
        String out = shop(dir, "screen", "chat Player");
        assertTrue(out.contains("Screen: Safari Shop") && out.contains("Your points: 3000 <cobblemon_safari:icons U+E000>"), out);
        assertTrue(out.contains("\n(gray) [Server: Player now has 3000 <cobblemon_safari:icons U+E000>.]"), out);
        assertTrue(out.matches("(?s).*Pokémon.*Items.*Balls.*Cooking.*Tickets.*Tauros.*200 .*1 left.*"), out);
    }

    /** The buy button sends the purchase; the points are charged, the Pokémon joins the party, the page comes back. */
    @Test
    void theBuyButtonBuysAPokemon(@TempDir Path dir) throws Exception {
        String out = shop(dir, FIRST_CARD, BUY, "cobblemon party Player", "screen");
        assertTrue(out.contains("Bought Tauros for 200"), out);
        assertTrue(out.contains("Party of Player:\n  Tauros level 45"), out);
        assertTrue(out.contains("Your points: 2800") && out.contains("Sold out"), out);
    }

    /** A tag cost that two carried kinds could pay asks which one; the picked kind is taken first. */
    @Test
    void aTagCostIsPaidWithThePickedKindFirst(@TempDir Path dir) throws Exception {
        String out = shop(dir, "give Player cobblemon:cheri_berry 20", "give Player cobblemon:oran_berry 10",
                TICKETS_TAB, SECOND_CARD, BUY, SECOND_KIND, CONFIRM, "inventory Player");
        assertTrue(out.contains("Traded 10 × Oran Berry, 14 × Cheri Berry for 1 × Safari Ticket."), out);
        assertTrue(out.contains("6 cobblemon:cheri_berry") && out.contains("1 cobblemon_safari:safari_ticket"), out);
    }

    /** Two costs that accept the same item are paid in full or not at all: 30 Oran Berries pay either, not both. */
    @Test
    void twoCostsOfOneItemAreNotPaidTwiceWithTheSameBerries(@TempDir Path dir) throws Exception {
        run(dir, "stop");
        Path config = dir.resolve("config/cobblemon_safari/shop.json");
        Files.writeString(config, Files.readString(config).replaceFirst("\"count\": 24\\s*}",
                "\"count\": 24 }, { \"item\": \"cobblemon:oran_berry\", \"count\": 10 }"));
        String out = shop(dir, "give Player cobblemon:oran_berry 30", TICKETS_TAB, SECOND_CARD, BUY, "inventory Player");
        assertTrue(out.contains("You need 10 × Oran Berry."), out);
        assertTrue(out.contains("30 cobblemon:oran_berry") && !out.contains("safari_ticket"), out);
    }

    /** A free claim starts its cooldown, which the world keeps: after a restart the page still says to wait. */
    @Test
    void aCooldownHoldsAfterARestart(@TempDir Path dir) throws Exception {
        String out = shop(dir, BALLS_TAB, FIRST_CARD, BUY);
        assertTrue(out.contains("You received 32 × Safari Ball."), out);
        String again = run(dir, "execute as Player run safari shop", BALLS_TAB, "screen");
        assertTrue(again.contains("Wait 24:00 h") || again.contains("Wait 23:59 h"), again);
    }

    /**
     * The written shop.json is read at start (an auto price), and its rotating snacks are seasoned with berries
     * drawn from #cobblemon:berries, priced by their count.
     */
    @Test
    void theShopConfigIsRead(@TempDir Path dir) throws Exception {
        run(dir, "stop");
        Path config = dir.resolve("config/cobblemon_safari/shop.json");
        Files.writeString(config, Files.readString(config).replaceFirst("\"price\": 200", "\"price\": \"auto\""));
        String out = shop(dir, "screen", COOKING_TAB, NEXT_PAGE, NEXT_PAGE, NEXT_PAGE,
                ROW_TWO_CARD, BUY, "inventory Player");
        assertTrue(out.matches("(?s).*Tauros\\n[^\\n]*: 2000 .*"), out);
        assertTrue(out.matches("(?s).*Bought 1 × Poké Snack for (225|300|375) .*"), out);
        assertTrue(out.matches("(?s).*poke_snack \\{cobblemon:food_colour=\\[\"cobblemon:\\w+_berry\"[^\\n]*spawn_bait.*"), out);
    }

    /** A player who is not an operator buys only near the gate or a rest house: elsewhere the buy is refused. */
    @Test
    void aBuyFarFromTheShopIsRefused(@TempDir Path dir) throws Exception {
        String out = run(dir, "safari points add Player 300", "execute as Player run safari shop", FIRST_CARD, BUY);
        assertTrue(out.contains("You are too far from the Safari shop."), out);
    }
}
