package dev.telvitor.common.cobblemonsafari.structure;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

class RestHousesTest {

    /**
     * Entering builds the entrance house from the template; the staff check puts a clerk and a guide on their columns
     * under its roof, where they take no hits; the clerk's dialogue lists the missions and an event briefing; the clock stands
     * still inside the house.
     */
    @Test
    void housesAreBuiltAndStaffedAndTheClerkTalks(@TempDir Path dir) throws Exception {
        String out = Launcher.run(String.join("\n", "join Steve",
                "safari enter Steve 600",
                "safari points add Steve 100",
                "tick step 200",
                "npcs Steve",
                "hit Steve cobblemon:npc",
                "goto Steve safari_clerk",
                "cobblemon talk Steve",
                "cobblemon option Steve 2",
                // Back, after the swap offer.
                "cobblemon option Steve 3",
                "cobblemon option Steve 3",
                "cobblemon option Steve 1",
                "execute as Steve run safari"), "--gameDir", dir.toString());
        // The entrance house stands north of the centre, its door facing it: clerk and guide on the template's columns.
        assertTrue(out.contains("cobblemon_safari:safari_clerk [cobblemon_safari.rest_house_clerk] at -8, 77, -439"), out);
        assertTrue(out.contains("cobblemon_safari:safari_guide [cobblemon_safari.rest_house_guide] at -2, 77, -434"), out);
        // Staff take no hits.
        assertTrue(out.contains("* Steve hit cobblemon:npc [cobblemon_safari.rest_house_guide]: it took no damage (health 20.0)"), out);
        assertTrue(out.contains("[to Steve] Here are your missions for today:"), out);
        assertTrue(out.contains("percent chance that one species swarms in one habitat."), out);
        assertTrue(out.contains("Time left: 10:00"), out);
        assertFalse(out.contains("unexpected error"), out);
    }
}
