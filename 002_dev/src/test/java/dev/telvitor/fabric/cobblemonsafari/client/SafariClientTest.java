package dev.telvitor.fabric.cobblemonsafari.client;

import static dev.telvitor.common.cobblemonsafari.SafariBoot.assertLines;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

/**
 * Boots the mod on Fabric with the client as the launcher does (client entrypoint, the client's player joined, payloads
 * carried both ways) and looks at what the client shows: the HUD, its screens and a wall screen's board.
 */
class SafariClientTest {
    // Window pixels at 854x480: the settings screen's second content button (Stats), a point on the tilt slider, Dex.
    private static final String STATS_BUTTON = "click 425 159";
    private static final String TILT_SLIDER = "click 600 311";
    private static final String DEX_BUTTON = "click 425 255";

    private static String run(Path dir, String... lines) throws Exception {
        return Launcher.run(String.join("\n", lines), "--client", "--gameDir", dir.toString());
    }

    /** What each "screen" line printed, one block a screen. */
    private static List<String> screens(String out) {
        List<String> blocks = List.of(out.split("Screen: "));
        return blocks.subList(1, blocks.size());
    }

    /** The timer payloads reach the client's state; the HUD callback draws the clock and the time left. */
    @Test
    void theTimerHudShowsTheSessionTime(@TempDir Path dir) throws Exception {
        // Out of the entrance rest house, where the clock would stand still.
        String out = run(dir, "safari enter Player 300", "tp Player 100.5 82 -199.5", "screen", "tick step 100", "screen");
        List<String> screens = screens(out);
        assertTrue(screens.get(0).contains("safari_timer.png") && screens.get(0).contains(": 5:00"), out);
        assertTrue(screens.get(1).contains(": 4:55"), out);
        assertFalse(out.contains("unexpected error"), out);
    }

    /** Using a wall screen opens its settings; the buttons and the slider send the choice back; the board repaints. */
    @Test
    void theWallScreenSettingsSetWhatTheBoardPaints(@TempDir Path dir) throws Exception {
        String out = run(dir, "place Player cobblemon_safari:safari_wall_screen 2 70 2 north", "use Player 2 70 2",
                "board 2 70 2 featured.png", STATS_BUTTON, TILT_SLIDER, "screen", "board 2 70 2 stats.png",
                DEX_BUTTON, "board 2 70 2 dex.png");
        String settings = screens(out).get(0);
        assertTrue(settings.startsWith("Wall Screen") && settings.contains("Featured Pokémon"), settings);
        assertTrue(settings.contains("Tilt: +25°"), settings);
        assertTrue(out.matches("(?s).*featured\\.png \\(549x480\\), its text:\\s+[^\\n]*FEATURED.*"), out);
        assertTrue(out.matches("(?s).*stats\\.png \\(549x480\\), its text:\\s+[^\\n]*SAFARI RECORD.*"), out);
        assertTrue(out.matches("(?s).*dex\\.png \\(549x480\\), its text:\\s+[^\\n]*SAFARI DEX.*"), out);
    }

    /**
     * Using a banner opens the design screen, which lists the designs of every namespace (the mod's crest first, then a
     * resource pack's, here the test's own); picking one sends it back and the placed banner takes it.
     */
    @Test
    void theBannerDesignScreenSetsThePlacedBannersDesign(@TempDir Path dir) throws Exception {
        String out = run(dir, "place Player cobblemon_safari:safari_banner 3 70 3", "use Player 3 70 3", "screen",
                "click 290 110", "block Player 3 70 3");
        String screen = screens(out).get(0);
        assertTrue(screen.startsWith("Banner Design"), screen);
        assertTrue(screen.matches("(?s).*cobblemon_safari:block/banner/safari_crest.*testpack:block/banner/test_red.*"), screen);
        assertTrue(out.contains("with {design=\"testpack:block/banner/test_red\"}"), out);
    }

    /** Hovering shows a stamped ticket's time and an egg's hatch time once it warms; the mod's creative tab lists its items. */
    @Test
    void tooltipsShowTheItemsDataAndTheCreativeTabListsTheItems(@TempDir Path dir) throws Exception {
        String out = run(dir, "give Player cobblemon_safari:safari_ticket[custom_data={duration_seconds:600}]",
                "give Player cobblemon_safari:safari_egg", "tick step 100", "tooltip cobblemon_safari:safari_ticket",
                "tooltip cobblemon_safari:safari_egg", "creative cobblemon_safari:cobblemon_safari");
        assertLines(out, "  (gray) Time: 10:00", "  (gray) Hatches in about 10 minutes", "Creative tab Cobblemon Safari:",
                "  cobblemon_safari:safari_ticket (Safari Ticket)", "  cobblemon_safari:safari_escape_rope (Escape Rope)",
                "  cobblemon_safari:safari_gate (Safari Gate)", "  cobblemon_safari:safari_wall_screen (Safari Wall Screen)");
    }

    /** In the entrance rest house the music mixins pick the rest-house theme and fade it in. */
    @Test
    void theRestHouseMusicFadesIn(@TempDir Path dir) throws Exception {
        String out = run(dir, "safari enter Player 600", "tick step 110", "music", "tick step 40", "music");
        assertTrue(out.contains("Music: cobblemon_safari:music.center (volume 0.25)"), out);
        assertTrue(out.contains("Music: cobblemon_safari:music.center (volume 1.00)"), out);
    }

    /** In the Safari a track that the rest-house theme replaces fades out, 0.02 a tick, instead of stopping; then the theme starts. */
    @Test
    void aReplacedTrackFadesOutInTheSafari(@TempDir Path dir) throws Exception {
        String out = run(dir, "tick step 110", "music", "safari enter Player 600", "tick step 10", "music", "tick step 70", "music");
        assertTrue(out.contains("Music: minecraft:music.game (volume 1.00)"), out);
        assertTrue(out.contains("Music: minecraft:music.game (volume 0.80)"), out);
        assertTrue(out.matches("(?s).*Music: cobblemon_safari:music.center \\(volume 0\\.[1-9].*"), out);
    }

    /** Leaving fires the client's disconnect event, and the client draws nothing of the session; joining again, it draws what the server sends anew. */
    @Test
    void leavingClearsTheClientState(@TempDir Path dir) throws Exception {
        List<String> screens = screens(run(dir, "safari enter Player 300", "screen", "leave Player", "screen", "join Player", "screen"));
        assertTrue(screens.get(0).contains(": 5:00"), screens.get(0));
        assertFalse(screens.get(1).contains("safari_timer"), screens.get(1));
        assertTrue(screens.get(2).contains(": 5:00"), screens.get(2));
    }

    /** The clerk's dialogue reaches the client; an answer wider than its button is drawn shrunk, one that fits is not. */
    @Test
    void aLongDialogueAnswerIsShrunkToFit(@TempDir Path dir) throws Exception {
        String screen = screens(run(dir, "safari enter Player 600", "tick step 200", "goto Player safari_clerk",
                "cobblemon talk Player", "screen")).get(0);
        assertTrue(screen.contains("text at 324 254: I'd like to shop."), screen);
        // Unscaled it would start 20 px further left (at 298), past the button's edge at 306.
        assertTrue(screen.contains("text at 318 345: Tell me about the park's events."), screen);
    }

    /** Standing in a Safari gate, the portal overlay draws the gate's sprite instead of the nether portal's. */
    @Test
    void theGateOverlayShowsTheGateSprite(@TempDir Path dir) throws Exception {
        String screen = screens(run(dir, "place Player cobblemon_safari:safari_gate 2 70 2", "tp Player 2 70 2", "tick step 1", "screen")).get(0);
        assertTrue(screen.contains("texture at 0 0: cobblemon_safari:block/safari_gate"), screen);
    }

    /** Picking a house from the guide's dialogue sends the travel shots: the cinematic screen names the destination, and closes on arrival. */
    @Test
    void theGuideTravelOpensTheCinematicScreen(@TempDir Path dir) throws Exception {
        Path species = Files.createDirectories(dir.resolve("world/datapacks/birds/data/cobblemon/species"));
        Files.writeString(species.resolve("staraptor.json"),
                "{ \"name\": \"Staraptor\", \"nationalPokedexNumber\": 398, \"primaryType\": \"normal\" }");
        List<String> screens = screens(run(dir, "safari enter Player 600", "tick step 200", "goto Player safari_guide",
                "cobblemon talk Player", "cobblemon option Player 1", "tick step 40", "screen", "tick step 260", "screen"));
        assertTrue(screens.get(0).startsWith("Travelling") && screens.get(0).contains(": Glacier"), screens.get(0));
        assertTrue(screens.get(1).startsWith("none"), screens.get(1));
    }
}
