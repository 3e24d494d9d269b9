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
        assertEquals(5, stat(out, "Steve", "Berries Harvested"));
        assertEquals(1, stat(out, "Steve", "Apricorns Harvested"));

        // The first boot wrote the default config; the server is started again with a stat disabled by its path.
        Files.writeString(dir.resolve("config/scoremons.json"), "{\"disabledStats\": [\"apricorns_harvested\"]}");
        out = run(dir, HARVESTS);
        assertEquals(5, stat(out, "Steve", "Berries Harvested"));
        assertEquals(0, stat(out, "Steve", "Apricorns Harvested"));
    }
}
