package dev.telvitor.common.cobblemonsafari.worldgen;

import static dev.telvitor.common.cobblemonsafari.SafariBoot.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafariTerrainTest {

    /** The y of the first free block over the column, as the console's {@code surface} prints it. */
    private static int surface(String out, String column) {
        Matcher m = Pattern.compile("Surface at " + column + " in cobblemon_safari:safari: y (\\d+) on (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    /**
     * W1, W2: the island rises toward its centre and sinks under the sea past its radius (1250). A new
     * map, with a new salt and the config's relief (mountainous after gentle), raises the centre.
     */
    @Test
    void theIslandFollowsItsCoordinateAndTheMapsRelief(@TempDir Path dir) throws Exception {
        String first = run(dir, "surface 0 0 cobblemon_safari:safari", "surface 0 -422 cobblemon_safari:safari",
                "surface 0 1400 cobblemon_safari:safari");
        int centre = surface(first, "0, 0");
        assertTrue(centre > surface(first, "0, -422") && surface(first, "0, -422") > 64, first);
        assertTrue(first.contains("Surface at 0, 1400 in cobblemon_safari:safari: y 64 on minecraft:water"), first);

        Path config = dir.resolve("config/cobblemon_safari/server.json");
        Files.writeString(config, Files.readString(config).replace("\"relief\": \"GENTLE\"", "\"relief\": \"MOUNTAINOUS\""));
        String second = run(dir, "safari reset force", "tick step 20", "surface 0 0 cobblemon_safari:safari");
        assertTrue(surface(second, "0, 0") > centre + 30, first + second);
    }
}
