/*
 * Feeds one player level-ups, friendship changes, candies, hyper training, nicknames and heals,
 * and checks which of them the care stats count.
 */
package dev.telvitor.common.scoremons.stats.handler;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CareStatHandlerTest {

    @Test
    void careCountsByTheHandlersRules(@TempDir Path dir) throws Exception {
        String out = run(dir, "join Steve",
                "cobblemon levelup Steve 5 8",
                "cobblemon levelup Steve 98 100",
                "cobblemon levelup Steve 100 101",
                "cobblemon friendship Steve 250 255",
                "cobblemon friendship Steve 255 255",
                "cobblemon candy Steve rare",
                "cobblemon candy Steve xs",
                "cobblemon candy Steve m noexp",
                "cobblemon hypertrain Steve attack",
                "cobblemon nickname Steve Sparky",
                "cobblemon nickname Steve",
                "cobblemon heal Steve item",
                "cobblemon heal Steve force",
                "stats Steve");
        // Each level-up adds its gain: 8-5, 100-98 and 101-100 give 3, 2 and 1.
        assertEquals(3 + 2 + 1, stat(out, "Steve", "Levels Gained"));
        // Two climbs end at 100 or above, yet only one Pokémon is counted at max level.
        assertEquals(1, stat(out, "Steve", "Pokémon at Max Level"));
        // The rise from 250 to 255 counts; the line from 255 to 255, with no change, does not.
        assertEquals(1, stat(out, "Steve", "Pokémon at Max Friendship"));
        // The m candy marked noexp is counted under neither candy stat.
        assertEquals(1, stat(out, "Steve", "Rare Candies Used"));
        assertEquals(1, stat(out, "Steve", "Exp. Candies Used"));
        assertEquals(1, stat(out, "Steve", "IVs Hyper Trained"));
        assertEquals(1, stat(out, "Steve", "Pokémon Nicknamed"));
        assertEquals(1, stat(out, "Steve", "Healing Items Used"));
        // The forced heal is counted neither as a healing item nor as a machine use.
        assertEquals(0, stat(out, "Steve", "Healing Machine Uses"));
    }
}
