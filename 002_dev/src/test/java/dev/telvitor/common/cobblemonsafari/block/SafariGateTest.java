/*
 * Boots the mod in a fresh temporary server folder for each test and drives it with console lines.
 * The printed output is then checked with assertLines or plain substring searches. Each test
 * builds a gate from safari_gate blocks and merges a flag into its block at 10 64 5. It then steps
 * ticks so the gate's work has run before anything is checked.
 */
package dev.telvitor.common.cobblemonsafari.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.telvitor.common.cobblemonsafari.SafariBoot.assertLines;
import static dev.telvitor.common.cobblemonsafari.SafariBoot.run;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafariGateTest {

    /** Walking into a gate enters with credit, is refused once without; the gate keeps its warden and companions. */
    @Test
    void aPlayerWalksThroughTheGateWithCreditAndTheGateKeepsItsResidents(@TempDir Path dir) throws Exception {
        // Four blocks at x 10 to 11 and y 64 to 65 make a two-by-two pane. Alex enters it with no
        // credit and stays 100 ticks. Steve then gets 600 of credit and steps in, and 260 more
        // ticks pass before the residents near Alex are listed.
        String out = run(dir, "join Steve", "join Alex",
                "place Alex cobblemon_safari:safari_gate 10 64 5 north", "place Alex cobblemon_safari:safari_gate 11 64 5 north",
                "place Alex cobblemon_safari:safari_gate 10 65 5 north", "place Alex cobblemon_safari:safari_gate 11 65 5 north",
                "data merge block 10 64 5 {keeps_warden:1b}", "tp Alex 10.5 64 5.5", "tick step 100", "where Alex",
                "safari credit add Steve 600", "tp Steve 10.5 64 5.5", "tick step 40", "where Steve",
                "tick step 260", "near Alex 12");
        // 600 of credit is shown as 10:00, so credit counts seconds. Alex's unchanged overworld
        // position shows the refusal left him where he was teleported.
        assertLines(out, "[to Alex, action bar] You have no banked Safari time. Use a Safari Ticket first.",
                "Alex is at 10.5, 64.0, 5.5 in minecraft:overworld",
                "[to Steve] Welcome to the Safari Zone! You have 10:00.",
                "Steve is at -7.5, 77.0, -421.5 in cobblemon_safari:safari",
                "Alex is at 10, 64, 5");
        // Residents are looked for only from the nearby listing onward, so names printed earlier
        // cannot satisfy the check.
        String around = out.substring(out.indexOf("Alex is at 10, 64, 5"));
        for (String resident : new String[] {"[cobblemon_safari.gate_warden]", "Kangaskhan (level 30)", "Tauros (level 30)", "Chansey (level 30)"}) {
            assertTrue(around.contains(resident), out);
        }
        // Standing on in the pane after a refusal does not try again.
        assertEquals(2, out.split("You have no banked Safari time").length, out);
    }

    /** A player's hit on a gate's warden is refused and earns the gate_resident_hit advancement; on a wild Pokémon it lands. */
    @Test
    void aHitOnTheWardenIsRefusedAndEarnsTheAdvancement(@TempDir Path dir) throws Exception {
        // The bite gives Steve a wild Magikarp to hit first. He then stands at z 7.5, outside the
        // pane at z 5, for 300 ticks so the warden is there before he hits the NPC.
        String out = run(dir, "join Steve", "cobblemon bite Steve", "hit Steve cobblemon:pokemon",
                "place Steve cobblemon_safari:safari_gate 10 64 5 north", "place Steve cobblemon_safari:safari_gate 11 64 5 north",
                "place Steve cobblemon_safari:safari_gate 10 65 5 north", "place Steve cobblemon_safari:safari_gate 11 65 5 north",
                "data merge block 10 64 5 {keeps_warden:1b}", "tp Steve 10.5 64 7.5", "tick step 300", "hit Steve cobblemon:npc");
        // The warden's health stays at 20.0, and the advancement line must come between the two
        // hit lines.
        assertLines(out, "* Steve hit Magikarp (level 1): it took 1.0 damage (health 19.0)",
                "[Server] Steve has made the advancement [Please Don't]",
                "* Steve hit cobblemon:npc [cobblemon_safari.gate_warden]: it took no damage (health 20.0)");
    }

    /** Around a gate marked to clear trees, logs left floating go with their leaves, bee nests and the vines hung on them; a grounded tree stays. */
    @Test
    void aMarkedGateClearsTheCutTreesAroundIt(@TempDir Path dir) throws Exception {
        // Only the lower row of the gate is placed. The cut log sits two blocks above the gate's
        // base, with leaves on top and a nest and vine beside it, while the log at 6 64 8 stands
        // at base height.
        String out = run(dir, "join Alex",
                "place Alex cobblemon_safari:safari_gate 10 64 5 north", "place Alex cobblemon_safari:safari_gate 11 64 5 north",
                "place Alex minecraft:oak_log 14 66 8", "place Alex minecraft:oak_leaves 14 67 8", "place Alex minecraft:bee_nest 15 66 8", "place Alex minecraft:vine 13 66 8",
                "place Alex minecraft:oak_log 6 64 8", "place Alex minecraft:oak_leaves 6 65 8",
                "data merge block 10 64 5 {clear_trees:1b}", "tick step 40",
                "block Alex 14 66 8", "block Alex 14 67 8", "block Alex 15 66 8", "block Alex 13 66 8", "block Alex 6 64 8", "block Alex 6 65 8", "block Alex 10 64 5");
        // The last check reads the gate block itself, whose printout ends with keeps_warden=0,
        // since only clear_trees was merged.
        assertLines(out, "* At 14, 66, 8 in minecraft:overworld: Block{minecraft:air}", "* At 14, 67, 8 in minecraft:overworld: Block{minecraft:air}",
                "* At 15, 66, 8 in minecraft:overworld: Block{minecraft:air}",
                "* At 13, 66, 8 in minecraft:overworld: Block{minecraft:air}", "* At 6, 64, 8 in minecraft:overworld: Block{minecraft:oak_log}",
                "* At 6, 65, 8 in minecraft:overworld: Block{minecraft:oak_leaves}", "with {keeps_warden=0}\n");
    }
}
