/*
 * Drives scripted sessions to check the Safari items by the chat and action-bar lines they
 * produce. A ticket either banks time or extends the running hunt, and it is kept when too little
 * fits. The lent escape rope climbs out, cools down, offers a different choice on the surface and
 * refuses outside the Safari.
 */
package dev.telvitor.common.cobblemonsafari.item;

import static dev.telvitor.common.cobblemonsafari.SafariBoot.assertLines;
import static dev.telvitor.common.cobblemonsafari.SafariBoot.run;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafariItemTest {

    /** A ticket is banked, or added to the running hunt, and is kept when too little of it fits. */
    @Test
    void ticketsGoToCreditOrTheRunningHuntAndAreKeptWithoutRoom(@TempDir Path dir) throws Exception {
        // The three tickets trace like this. The first is used with no hunt, so it banks 30:00.
        // The second is used inside the hunt that credit paid for, so it makes 1:00:00. At 7000
        // seconds the cap leaves 200 seconds, or 3:20, which is below the 20:00 a ticket must add,
        // so the third is kept. Banked credit then stops at 4:00:00, so that ticket fails too.
        String out = run(dir, "join Steve", "give Steve cobblemon_safari:safari_ticket 3",
                "use item Steve", "execute as Steve run safari enter",
                "use item Steve cobblemon_safari:safari_ticket",
                "safari time set Steve 7000", "use item Steve cobblemon_safari:safari_ticket",
                "safari exit Steve", "safari credit add Steve 99999", "use item Steve cobblemon_safari:safari_ticket",
                "inventory Steve");
        assertLines(out, "[to Steve, action bar] Banked 30:00 of Safari time (30:00 in total).",
                "* Steve used Safari Ticket: consume",
                "[to Steve] Welcome to the Safari Zone! You have 30:00.",
                "[to Steve, action bar] Added 30:00 to your hunt: 1:00:00 left.",
                "[to Steve, action bar] Only 3:20 fits, but a ticket adds at least 20:00.", "* Steve used Safari Ticket: fail",
                "Steve now has 4:00:00 of banked Safari time.",
                "[to Steve, action bar] Your banked Safari time is full.", "* Steve used Safari Ticket: fail",
                "  0: 1 cobblemon_safari:safari_ticket");
    }

    /** Underground, the lent rope offers the climb and climbs out, then cools down; on the surface it offers no climb; outside it refuses. */
    @Test
    void theEscapeRopeClimbsOutOfTheGround(@TempDir Path dir) throws Exception {
        // The player stands underground at y 40, takes the climb option and lands at y 81. The
        // next use passes while the rope cools down. After 100 ticks a use on the surface offers
        // the rest house instead. Outside the Safari a given rope fails.
        String out = run(dir, "join Steve", "safari enter Steve 600", "tp Steve 4.5 40 -380",
                "use item Steve cobblemon_safari:safari_escape_rope", "cobblemon option Steve 1", "where Steve",
                "use item Steve", "tick step 100", "use item Steve",
                "safari exit Steve", "give Steve cobblemon_safari:safari_escape_rope", "use item Steve");
        assertLines(out, "[to Steve] [1] Climb out to the surface", "* Steve used Escape Rope: consume",
                "* Steve picks Climb out to the surface", "Steve is at 4.5, 81.0, -379.5 in cobblemon_safari:safari",
                "* Steve used Escape Rope: pass",
                "[to Steve] Where should the Escape Rope take you?\n[to Steve] [1] Go to the nearest rest house",
                "[to Steve, action bar] The Escape Rope only works in the Safari Zone.", "* Steve used Escape Rope: fail");
    }
}
