/*
 * Runs the same harvest script on two servers, the second with a config that disables one stat,
 * and checks the harvest counts on each.
 */
package dev.telvitor.common.scoremons.stats.handler;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GatheringStatHandlerTest {

    private static final String[] HARVESTS = {"join Steve",
            "cobblemon berry Steve 3 2", "cobblemon berry Steve", "cobblemon apricorn Steve", "stats Steve"};

    @Test
    void berriesCountTheirDropsAndDisabledStatsStayZero(@TempDir Path dir) throws Exception {
        String out = run(dir, HARVESTS);
        // The two berry lines together yield 5 berries, so the count follows the drops, not the
        // number of harvests.
        assertEquals(5, stat(out, "Steve", "Berries Harvested"));
        assertEquals(1, stat(out, "Steve", "Apricorns Harvested"));

        // Another server, with a stat disabled by its path.
        Path other = dir.resolve("other");
        Files.createDirectories(other.resolve("config"));
        // The stat is named by its path alone, which isStatDisabled also accepts; the file sits
        // under the server folder's config directory.
        Files.writeString(other.resolve("config/scoremons.json"), "{\"disabledStats\": [\"apricorns_harvested\"]}");
        out = run(other, HARVESTS);
        assertEquals(5, stat(out, "Steve", "Berries Harvested"));
        assertEquals(0, stat(out, "Steve", "Apricorns Harvested"));
    }
}
