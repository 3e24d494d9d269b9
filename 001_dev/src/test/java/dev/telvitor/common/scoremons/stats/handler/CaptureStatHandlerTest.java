/*
 * Runs captures, catch rolls, ball hits and a fishing bite for one player, and checks the capture
 * stats against which of these lines should count.
 */
package dev.telvitor.common.scoremons.stats.handler;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptureStatHandlerTest {

    @Test
    void capturesThrowsAndBitesCount(@TempDir Path dir) throws Exception {
        String out = run(dir, "join Steve",
                "cobblemon capture Steve mewtwo shiny legendary mark lunchtime mark rare",
                "cobblemon capture Steve necrozma legendary ultra_beast",
                "cobblemon capture Steve mew mythical",
                "cobblemon capturecalc Steve critical",
                "cobblemon capturecalc Steve critical failed",
                "cobblemon capturecalc Steve",
                "cobblemon ballhit Steve",
                "cobblemon ballhit Steve cancelled",
                "cobblemon bite Steve",
                "stats Steve");
        // Necrozma is both legendary and an ultra beast, so it adds to both stats, making two
        // legendaries with Mewtwo.
        assertEquals(2, stat(out, "Steve", "Legendaries Caught"));
        assertEquals(1, stat(out, "Steve", "Ultra Beasts Caught"));
        assertEquals(1, stat(out, "Steve", "Mythicals Caught"));
        // Both marks come from Mewtwo's single capture.
        assertEquals(2, stat(out, "Steve", "Marks Obtained"));
        // Of the three rolls, only the critical one that did not fail counts; the cancelled ball
        // hit is likewise left out.
        assertEquals(1, stat(out, "Steve", "Critical Captures"));
        assertEquals(1, stat(out, "Steve", "Poké Balls Thrown"));
        assertEquals(1, stat(out, "Steve", "Pokémon Reeled In"));
    }
}
