package dev.telvitor.common.scoremons.stats.handler;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GatheringStatHandlerTest {

    @Test
    void berriesCountTheirDropsAndDisabledStatsStayZero(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/scoremons.json"), "{\"disabledStats\": [\"scoremons:apricorns_harvested\"]}");
        String out = run(dir, "join Steve",
                "cobblemon berry Steve 3 2",
                "cobblemon berry Steve",
                "cobblemon apricorn Steve",
                "stats Steve");
        assertEquals(5, stat(out, "Steve", "Berries Harvested"));
        assertEquals(0, stat(out, "Steve", "Apricorns Harvested"));
    }
}
