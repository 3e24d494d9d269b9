/*
 * Runs one scripted server session through the launcher to check the Safari gate's warden
 * dialogue. Without credit the warden reports the player's balance, and once credit is added the
 * same dialogue admits the player.
 */
package dev.telvitor.common.cobblemonsafari.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

class SafariDialogueFunctionsTest {

    /** The gate's warden answers with the player's status and lets them in through the gate once they have credit. */
    @Test
    void theWardenLetsThePlayerInWithCredit(@TempDir Path dir) throws Exception {
        // The block data makes the placed gate keep a warden, and 400 ticks pass before the player
        // is moved to it. Options 5 then 1 come before any credit exists. The 300 seconds added
        // later show up as 5:00 once the second talk admits the player.
        String out = Launcher.run(String.join("\n", "join Steve",
                "place Steve cobblemon_safari:safari_gate 5 64 5 north",
                "data merge block 5 64 5 {keeps_warden:1b}",
                "tick step 400",
                "goto Steve safari_warden",
                "cobblemon talk Steve",
                "cobblemon option Steve 5",
                "cobblemon option Steve 1",
                "safari credit add Steve 300",
                "cobblemon talk Steve",
                "cobblemon option Steve 1"), "--gameDir", dir.toString());
        assertTrue(out.contains("[to Steve] Banked time: 0:00"), out);
        assertTrue(out.contains("[to Steve, action bar] You have no banked Safari time."), out);
        assertTrue(out.contains("[to Steve] Welcome to the Safari Zone! You have 5:00."), out);
        // The log must have no unexpected error anywhere, even when every expected line is
        // present.
        assertFalse(out.contains("unexpected error"), out);
    }
}
