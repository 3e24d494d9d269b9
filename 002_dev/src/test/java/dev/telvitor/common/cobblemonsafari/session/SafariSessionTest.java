/*
 * Drives scripted sessions to check Safari hunts from start to finish. Credit and fixed-time
 * entry, the countdown warnings, expiry, exit, death refunds, the park's edge and command
 * permissions are each judged by the log lines expected in the output. One test runs two sessions
 * on the same game directory, so the state saved by the first run must be there when the second
 * starts.
 */
package dev.telvitor.common.cobblemonsafari.session;

import static dev.telvitor.common.cobblemonsafari.SafariBoot.assertLines;
import static dev.telvitor.common.cobblemonsafari.SafariBoot.run;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafariSessionTest {

    /** A credit hunt with loaned balls runs down, warns, expires and sends Steve back. */
    @Test
    void aCreditHuntRunsDownWithWarningsAndSendsThePlayerBack(@TempDir Path dir) throws Exception {
        // The config is written before the first start so that the loan count of 10 Poké Balls is
        // in effect from the first start.
        Files.createDirectories(dir.resolve("config/cobblemon_safari"));
        Files.writeString(dir.resolve("config/cobblemon_safari/server.json"), "{\"configVersion\": 17, \"balls\": {\"loan\": {\"count\": 10}}}");
        // 900 seconds of credit shows as 15:00. Setting 61 seconds gives 1:01, and 1241 ticks pass
        // the 1220 ticks those seconds last at 20 per second. The warnings come at 1:00, 0:30 and
        // 0:10, then the loaned balls are returned and the player is back at the overworld spawn.
        String out = run(dir, "join Steve", "safari credit add Steve 900",
                "execute as Steve run safari enter", "where Steve", "execute as Steve run safari",
                "tp Steve 4.5 81 -380", "safari time set Steve 61", "safari info Steve", "tick step 1241", "where Steve", "inventory Steve",
                "safari stats Steve");
        assertLines(out, "Steve now has 15:00 of banked Safari time.",
                "[to Steve] Welcome to the Safari Zone! You have 15:00.",
                "[to Steve] You were lent 10 Poké Balls for this hunt.",
                "[to Steve] You were lent an Escape Rope for this hunt.",
                "Steve is at -7.5, 77.0, -421.5 in cobblemon_safari:safari",
                "(gold) Your Safari hunt", "Time left: 15:00", "Catches: 0", "Banked time: 0:00",
                "Steve now has 1:01 left in the Safari Zone.",
                "(gold) Safari hunt of Steve", "Time left: 1:01",
                "[to Steve] (red) 1:00 left in the Safari Zone.", "[to Steve] (red) 0:30 left in the Safari Zone.",
                "[to Steve] (red) 0:10 left in the Safari Zone.", "[to Steve] Your Safari time is up.",
                "Loaned Poké Balls returned: 10",
                "Steve is at 0.5, 64.0, 0.5 in minecraft:overworld",
                "Inventory of Steve (holding slot 0):\n[Server] (gold) Safari stats of Steve", "Hunts: 1");
    }

    /** {@code /safari credit add} typed in a player's chat: refused below operator level, as Brigadier refuses it, allowed once opped. */
    @Test
    void aChatCommandRunsAtThePlayersOwnLevel(@TempDir Path dir) throws Exception {
        // The first chat command runs at the player's own level and is refused as an incorrect
        // argument. After op the same line grants 60 seconds, shown as 1:00.
        String out = run(dir, "join Steve", "join Alex", "chat Steve /safari credit add Alex 60", "op Steve",
                "chat Steve /safari credit add Alex 60");
        assertLines(out, "[to Steve] (red) Incorrect argument for command", "Made Steve a server operator",
                "[to Steve] Alex now has 1:00 of banked Safari time.");
    }

    /** Fixed hunts, exit, the park's edge, death refunds, exempt and refused entries. */
    @Test
    void huntsEndOnExitAndDeathAndTheParkEdgeHolds(@TempDir Path dir) throws Exception {
        // Entry with no credit is refused until creative mode lets the player in with no time
        // limit. A fixed 120-second hunt shows 2:00, and a second entry is refused. Teleporting
        // past the edge to x 900.5 puts the player back at 860.5. After 200 ticks, or 10 seconds,
        // of a 600-second hunt, death refunds 9:50.
        String out = run(dir, "join Steve", "execute as Steve run safari enter",
                "gamemode creative Steve", "execute as Steve run safari enter", "execute as Steve run safari",
                "safari exit Steve", "gamemode survival Steve",
                "safari enter Steve 120", "safari enter Steve 120", "tp Steve 900.5 70 5.5", "tick step 20", "where Steve",
                "safari exit Steve", "safari exit Steve",
                "safari credit add Steve 600", "execute as Steve run safari enter", "tp Steve 4.5 81 -380", "tick step 200", "kill Steve",
                "safari info Steve");
        assertLines(out, "(red) Steve has no banked Safari time.",
                "[to Steve] Welcome to the Safari Zone! Your time is not limited.", "Time: no limit",
                "Steve entered the Safari Zone with 2:00 on the clock.",
                "Steve could not enter the Safari Zone: You are already in the Safari Zone.",
                "[to Steve, action bar] You can't go past the edge of the park.",
                "Steve is at 860.5, 79.0, 5.5 in cobblemon_safari:safari",
                "[to Steve] An operator ended your Safari hunt.", "Steve left the Safari Zone.",
                "Steve is not in the Safari Zone.",
                "* Steve was killed", "[to Steve] Your Safari hunt ended when you died.",
                "[to Steve] 9:50 of unused Safari time was banked (9:50 in total).",
                "* Steve respawned at 0.5, 64.0, 0.5 in minecraft:overworld", "Banked time: 9:50");
    }

    /** The running hunt and banked time are saved with the world; a player found in the park without a hunt is sent out. */
    @Test
    void sessionsAndCreditSurviveARestart(@TempDir Path dir) throws Exception {
        // The first run ends with stop so the world saves. Steve's hunt is set to 400 seconds, and
        // Alex is put into the park without a hunt.
        run(dir, "join Steve", "join Alex", "safari credit add Alex 300", "safari credit add Steve 900",
                "execute as Steve run safari enter", "safari time set Steve 400",
                "tp Alex 0.5 131 0.5 cobblemon_safari:safari", "stop");
        // The second run must show Steve still in the park with 6:40 left and Alex's 5:00 of
        // credit kept. One tick is enough to send Alex out.
        String out = run(dir, "join Steve", "join Alex", "where Steve", "safari info Steve", "safari info Alex",
                "tick step 1", "where Alex");
        assertLines(out, "Steve is at -7.5, 77.0, -421.5 in cobblemon_safari:safari",
                "(gold) Safari hunt of Steve", "Time left: 6:40",
                "Alex is not in the Safari Zone.", "Banked time: 5:00",
                "[to Alex] You are not in the Safari Zone.", "Alex is at 0.5, 64.0, 0.5 in minecraft:overworld");
    }
}
