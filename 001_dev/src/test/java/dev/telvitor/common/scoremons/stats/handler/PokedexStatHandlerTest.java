package dev.telvitor.common.scoremons.stats.handler;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokedexStatHandlerTest {

    @Test
    void dexFiguresAreReadFromThePokedex(@TempDir Path dir) throws Exception {
        String[] out = run(dir, "join Steve",
                "cobblemon pokedex Steve pikachu seen",
                "cobblemon pokedex Steve bulbasaur caught",
                "cobblemon pokedex Steve bulbasaur caught",
                "cobblemon scan Steve pikachu",
                "stats Steve",
                // Joining again, the player's stats start from nothing here; the data sync re-reads the Pokédex.
                "leave Steve", "join Steve", "stats Steve").split("left the game");
        assertEquals(2, stat(out[0], "Steve", "Pokédex Seen"));
        assertEquals(1, stat(out[0], "Steve", "Pokémon Registered"));
        assertEquals(1, stat(out[0], "Steve", "Pokémon Scanned"));
        assertEquals(2, stat(out[1], "Steve", "Pokédex Seen"));
        assertEquals(1, stat(out[1], "Steve", "Pokémon Registered"));
    }
}
