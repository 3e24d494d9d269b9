package dev.telvitor.common.cobblemonsafari.spawn;

import static dev.telvitor.common.cobblemonsafari.SafariBoot.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafariStormTest {

    /**
     * In a thunderstorm the storm's species (the stand-in pool's dragon, Dratini) come out near a hunter on the
     * island's central hill, on high ground too (at least 45 × 0.65 blocks over the sea under the first map's gentle
     * relief), and not near a hunter down at the entrance house.
     */
    @Test
    void aStormBringsItsSpeciesToTheHighGround(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config/cobblemon_safari"));
        Files.writeString(dir.resolve("config/cobblemon_safari/server.json"), "{\"configVersion\": 17, \"events\": {\"storm\": "
                + "{\"chance\": 1.0, \"checkEverySeconds\": 1, \"spawnChance\": 1.0}, \"swarm\": {\"enabled\": false}}}");
        String out = run(dir, "join Steve", "join Alex", "safari enter Steve 600", "safari enter Alex 600",
                "tp Steve -19.5 122 0.5", "tick step 40", "weather thunder", "tick step 200", "near Steve 64", "near Alex 64");
        assertTrue(out.contains("[to Steve] (yellow) A thunderstorm is raging! Electric, Dragon Pokémon gather on the high ground."), out);
        String nearSteve = out.substring(out.indexOf("Steve is at -20, 122, 0 in cobblemon_safari:deep_forest"), out.lastIndexOf("Alex is at"));
        Matcher storm = Pattern.compile("Dratini \\(level \\d+\\) \\[cobblemon_safari.storm] at -?\\d+, (\\d+), -?\\d+").matcher(nearSteve);
        assertTrue(storm.find(), out);
        do {
            assertTrue(Integer.parseInt(storm.group(1)) >= 93, out);
        } while (storm.find());
        assertFalse(out.substring(out.lastIndexOf("Alex is at")).contains("[cobblemon_safari.storm]"), out);
    }
}
