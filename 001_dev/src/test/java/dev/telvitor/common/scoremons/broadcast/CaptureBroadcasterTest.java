/*
 * Boots a server with two players and checks which catches and fossil revivals by one player reach
 * the other player's chat as coloured broadcasts.
 */
package dev.telvitor.common.scoremons.broadcast;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaptureBroadcasterTest {

    @Test
    void rareCatchesAndShinyFossilsAreBroadcastToEveryone(@TempDir Path dir) throws Exception {
        // The shiny legendary Mewtwo gives two lines, one per trait, while the plain Pidgey and
        // Omanyte give none.
        String out = run(dir, "join Steve", "join Alex",
                "cobblemon capture Steve mewtwo shiny legendary",
                "cobblemon capture Steve pidgey",
                "cobblemon fossil Steve aerodactyl shiny",
                "cobblemon fossil Steve omanyte",
                "chat Alex");
        // lastIndexOf takes the final join line, so the compared text runs from there to the end
        // of the output.
        String alexChat = out.substring(out.lastIndexOf("(yellow) Alex joined the game"));
        assertEquals("""
                (yellow) Alex joined the game
                (gold) Steve caught a shiny Mewtwo!
                (light_purple) Steve caught the legendary Mewtwo!
                (#c49e33) Steve revived a shiny Aerodactyl from a fossil!
                """, alexChat);
    }
}
