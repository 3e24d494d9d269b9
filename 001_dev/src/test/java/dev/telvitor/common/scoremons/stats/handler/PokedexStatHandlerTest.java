/*
 * Checks that Pokédex stats are recomputed from the player's Pokédex, not kept from saved stats.
 * It also checks that Pokédex and party data outlive a second boot of the same folder.
 */
package dev.telvitor.common.scoremons.stats.handler;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokedexStatHandlerTest {

    @Test
    void dexFiguresAreReadFromThePokedex(@TempDir Path dir) throws Exception {
        // Steve's saved stats say 7 seen; the data sync on joining re-reads it from his (empty) Pokédex.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(dir.resolve("world/stats"));
        Files.writeString(dir.resolve("world/stats/" + steve + ".json"),
                "{\"stats\": {\"minecraft:custom\": {\"scoremons:pokedex_seen\": 7}}}");
        // Splitting at the first marker line leaves the first stats listing in out[0] and
        // everything after it in out[1].
        String[] out = run(dir, "join Steve", "stats Steve",
                "cobblemon pokedex Steve pikachu seen",
                "cobblemon pokedex Steve bulbasaur caught",
                "cobblemon pokedex Steve bulbasaur caught",
                "cobblemon scan Steve pikachu",
                "stats Steve").split("\\* Steve's Pokédex", 2);
        assertEquals(0, stat(out[0], "Steve", "Pokédex Seen"));
        // Pikachu seen and Bulbasaur caught make 2 seen; the second catch of Bulbasaur registers
        // nothing new.
        assertEquals(2, stat(out[1], "Steve", "Pokédex Seen"));
        assertEquals(1, stat(out[1], "Steve", "Pokémon Registered"));
        assertEquals(1, stat(out[1], "Steve", "Pokémon Scanned"));
    }

    @Test
    void pokedexAndPartySurviveARestart(@TempDir Path dir) throws Exception {
        // The first run ends with stop, and the second boot reads the same folder.
        run(dir, "join Steve", "cobblemon pokedex Steve pikachu seen", "cobblemon capture Steve eevee", "stop");
        String out = run(dir, "join Steve", "stats Steve", "cobblemon party Steve");
        // Eevee's capture counts as seen alongside Pikachu, making 2.
        assertEquals(2, stat(out, "Steve", "Pokédex Seen"));
        assertEquals(1, stat(out, "Steve", "Pokémon Registered"));
        assertTrue(out.contains("Party of Steve:\n  Eevee level 1\n"), out);
    }
}
