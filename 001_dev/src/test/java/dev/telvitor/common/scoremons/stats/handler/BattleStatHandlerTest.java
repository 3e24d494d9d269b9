/*
 * Plays one scripted battle of each pairing, plus the battle gimmicks, through console lines. It
 * then reads both players' stat listings to check which side and which kind of foe each result is
 * counted under.
 */
package dev.telvitor.common.scoremons.stats.handler;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BattleStatHandlerTest {

    @Test
    void battlesCountByKindAndSide(@TempDir Path dir) throws Exception {
        String out = run(dir, "join Steve", "join Alex",
                "cobblemon battle Steve beats Alex",
                "cobblemon battle npc beats Steve",
                "cobblemon battle Steve beats npc",
                "cobblemon battle Steve beats wild",
                "cobblemon battle wild beats Alex",
                "cobblemon battle Steve beats wild captured",
                "cobblemon faint Alex by Steve",
                "cobblemon mega Steve", "cobblemon tera Steve", "cobblemon zmove Steve", "cobblemon forme Steve vs Alex",
                "stats Steve", "stats Alex");
        // Steve also beats an NPC and two wild Pokémon, yet Battles Won is 1, so only the win over
        // Alex counts here.
        assertEquals(1, stat(out, "Steve", "Battles Won"));
        assertEquals(1, stat(out, "Alex", "Battles Lost"));
        assertEquals(1, stat(out, "Steve", "NPC Battles Lost"));
        assertEquals(1, stat(out, "Steve", "NPC Battles Won"));
        // Beating wild Pokémon, captured or not, adds no wild loss for Steve; only Alex's defeat
        // by one does.
        assertEquals(0, stat(out, "Steve", "Wild Battles Lost"));
        assertEquals(1, stat(out, "Alex", "Wild Battles Lost"));
        // One faint counts twice: as a loss for the owner and as a knockout for the attacker.
        assertEquals(1, stat(out, "Alex", "Pokémon Fainted"));
        assertEquals(1, stat(out, "Steve", "Pokémon Knocked Out"));
        for (String stat : new String[] {"Mega Evolutions", "Terastallizations", "Z-Moves Used", "Form Changes"}) {
            assertEquals(1, stat(out, "Steve", stat), stat);
        }
    }
}
