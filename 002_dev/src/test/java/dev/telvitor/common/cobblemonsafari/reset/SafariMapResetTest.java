/*
 * Checks the Safari map reset under both loaders by running sessions on one game directory and
 * reading the saved map state. A forced reset counts down, sends hunters out and replaces the
 * dimension. A plain reset only marks the map due, and it is renewed at the next start or by a
 * live check.
 */
package dev.telvitor.common.cobblemonsafari.reset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.launcher.Launcher;

class SafariMapResetTest {

    /**
     * Reads the saved map state, whose salt and day fields the tests compare across runs.
     */
    private static JsonObject state(Path dir) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("world/cobblemon_safari_map.json"))).getAsJsonObject();
    }

    /** /safari reset force: a countdown, the hunter sent out, then a new level under the Safari key, blocks gone. */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void forcedResetDrainsThePlayersAndSwapsInANewMap(String loader, @TempDir Path dir) throws Exception {
        // A second forced reset during the countdown is refused. 6100 ticks cover the 5:00
        // countdown, which is 6000 ticks at 20 per second. The stone placed before the reset must
        // be air in the new map, and the player ends at the overworld spawn.
        String out = Launcher.run(String.join("\n", "join Steve", "safari credit add Steve 600", "execute as Steve run safari enter",
                "gamemode creative Steve", "place Steve minecraft:stone 5 100 -421", "gamemode survival Steve",
                "safari reset force", "safari reset force", "tick step 6100", "where Steve",
                "tp Steve 4 100 -421 cobblemon_safari:safari", "block Steve 5 100 -421"), "--loader", loader, "--gameDir", dir.toString());
        assertTrue(out.contains("[to Steve] (gold) The Safari map will be renewed in 5:00."), out);
        assertTrue(out.contains("A Safari map reset is already under way."), out);
        assertTrue(out.contains("[to Steve] The Safari map is being renewed, so your hunt has ended."), out);
        assertTrue(out.contains("[to Steve] (green) The Safari map has been renewed."), out);
        assertTrue(out.contains("Steve is at 0.5, 64.0, 0.5 in minecraft:overworld"), out);
        assertTrue(out.contains("* At 5, 100, -421 in cobblemon_safari:safari: Block{minecraft:air}"), out);
        assertNotEquals(0L, state(dir).get("salt").getAsLong());
    }

    /** /safari reset only marks the map due; the next start rolls it over, and so does a live check of an empty park. */
    @Test
    void aDueMapIsRenewedAtStartAndLive(@TempDir Path dir) throws Exception {
        // A plain reset leaves day empty, which the later runs use as the mark of a due map.
        Launcher.run("safari reset", "--gameDir", dir.toString());
        assertEquals("", state(dir).get("day").getAsString());
        long salt = state(dir).get("salt").getAsLong();
        // This file in the old region folder shows whether the folders of the old dimension get
        // deleted.
        Path marker = Files.createDirectories(dir.resolve("world/dimensions/cobblemon_safari/safari/region")).resolve("old");
        Files.writeString(marker, "old map");

        // An empty script only starts and stops the server, so any renewal here comes from the
        // start itself.
        Launcher.run("", "--gameDir", dir.toString());
        assertFalse(Files.exists(marker));
        assertNotEquals("", state(dir).get("day").getAsString());
        assertNotEquals(salt, state(dir).get("salt").getAsLong());

        salt = state(dir).get("salt").getAsLong();
        // With the server running and no one in the park, the due map is renewed within 1300
        // ticks.
        Launcher.run("safari reset\ntick step 1300", "--gameDir", dir.toString());
        assertNotEquals(salt, state(dir).get("salt").getAsLong());
        assertNotEquals("", state(dir).get("day").getAsString());
    }
}
