package dev.telvitor.common.cobblemonsafari.teleport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

class RestHouseTravelTest {

    /**
     * The guide names the other houses; picking one flies the player there (a traveller NPC riding the fallback bird,
     * which a datapack provides), counts a trip, and the guide then waits out its cooldown.
     */
    @Test
    void theGuideTakesThePlayerToAnotherHouse(@TempDir Path dir) throws Exception {
        Path species = Files.createDirectories(dir.resolve("world/datapacks/birds/data/cobblemon/species"));
        Files.writeString(species.resolve("staraptor.json"),
                "{ \"name\": \"Staraptor\", \"nationalPokedexNumber\": 398, \"primaryType\": \"normal\" }");
        String out = Launcher.run(String.join("\n", "join Steve",
                "safari enter Steve 600",
                "tick step 200",
                "goto Steve safari_guide",
                "cobblemon talk Steve",
                "cobblemon option Steve 1",
                "tick step 40",
                "npcs Steve",
                "tick step 260",
                "npcs Steve",
                "goto Steve safari_guide",
                "cobblemon talk Steve",
                "cobblemon option Steve 1",
                "stats Steve"), "--gameDir", dir.toString());
        assertTrue(out.contains("[to Steve] [1] Glacier"), out);
        assertTrue(out.contains("[to Steve] [9] Lush Cavern"), out);
        assertTrue(out.contains("cobblemon_safari:safari_traveller [cobblemon_safari.travel_actor]"), out);
        // Arrived: the staff around the player are the Glacier house's.
        assertTrue(out.contains("cobblemon_safari:safari_guide [cobblemon_safari.rest_house_guide] at 288, 79, -304"), out);
        assertTrue(out.contains("[to Steve, action bar] The guide needs a rest. Try again in"), out);
        assertTrue(out.contains("Rest house trips: 1"), out);
        assertFalse(out.contains("unexpected error"), out);
    }
}
