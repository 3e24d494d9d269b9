package dev.telvitor.common.scoremons.mixin;

import static dev.telvitor.common.scoremons.ScoremonsBoot.run;
import static dev.telvitor.common.scoremons.ScoremonsBoot.stat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The healing machine and mark stats have no event: only the mixins on the Pokémon mod's methods raise them. */
class MixinStatsTest {

    @Test
    void machineUsesAndGivenMarksCountThroughTheMixins(@TempDir Path dir) throws Exception {
        String out = run(dir, "join Steve",
                "cobblemon healingmachine Steve",
                // A busy machine returns early, before the TAIL injection.
                "cobblemon healingmachine Steve busy",
                "cobblemon mark Steve lunchtime",
                "cobblemon mark Steve lunchtime",
                "cobblemon mark Steve lunchtime take",
                "cobblemon mark Steve rare",
                "stats Steve");
        assertEquals(1, stat(out, "Steve", "Healing Machine Uses"));
        assertEquals(2, stat(out, "Steve", "Marks Obtained"));
    }
}
