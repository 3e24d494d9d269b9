package dev.telvitor.common.justenoughcobblemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

/**
 * Boots the mod with the client as the launcher does (its mixins applied to the Pokédex screen) and clicks through
 * it; the spawn pool is the test's data/justenoughcobblemon/spawn_pool_world/mew.json (Mew: 3 entries, Ditto: none).
 */
class SpawnTabTest {
    // Window pixels at 854x480: the spawn tab, the widget's arrows, the Pokédex's first tab.
    private static final String SPAWN_TAB = "click 727 397";
    private static final String RIGHT_ARROW = "click 737 317";
    private static final String LEFT_ARROW = "click 461 317";
    private static final String INFO_TAB = "click 477 397";

    /** What each "screen" line printed, one block a screen. */
    private static List<String> screens(Path dir, String... lines) throws Exception {
        String out = Launcher.run(String.join("\n", lines), "--client", "--gameDir", dir.toString());
        List<String> blocks = List.of(out.split("Screen: "));
        return blocks.subList(1, blocks.size());
    }

    @Test
    void theSpawnTabPagesThroughTheSelectedSpeciesSpawnsAndItsArrowsGoWithIt(@TempDir Path dir) throws Exception {
        List<String> screens = screens(dir, "pokedex mew", "screen", SPAWN_TAB, "screen",
                RIGHT_ARROW, "screen", RIGHT_ARROW, "screen", RIGHT_ARROW, LEFT_ARROW, "screen", INFO_TAB, "screen");

        assertTrue(screens.get(0).contains("tab_spawn.png"), "six tabs, the spawn tab last: " + screens.get(0));
        assertFalse(screens.get(0).contains("arrow_left.png"));

        String first = screens.get(1);
        assertTrue(first.contains("Spawn 1/3"), first);
        assertTrue(first.contains("Where: Jungle, Flower Forest"), first);
        assertTrue(first.contains("When: 05:27-18:02"), first);
        assertTrue(first.contains("Rarity: Ultra Rare"), first);
        assertTrue(first.contains("Levels: 30-40"), first);
        assertTrue(first.contains("Conditions: on the ground, open sky"), first);
        assertTrue(first.contains("arrow_left.png") && first.contains("arrow_right.png"), first);

        assertTrue(screens.get(2).contains("Spawn 2/3"), screens.get(2));
        assertTrue(screens.get(2).contains("When: 18:02-05:27"), screens.get(2));
        assertTrue(screens.get(2).contains("Conditions: on the ground, light 0-7"), screens.get(2));
        String third = screens.get(3);
        assertTrue(third.contains("Spawn 3/3") && third.contains("Where: anywhere") && third.contains("When: any time")
                && third.contains("Rarity: Rare") && third.contains("Levels: 35") && third.contains("on the water, rain"), third);
        // Past the last entry the arrows wrap round: right then left comes back to the third.
        assertTrue(screens.get(4).contains("Spawn 3/3"), screens.get(4));

        String info = screens.get(5);
        assertFalse(info.contains("arrow_left.png") || info.contains("arrow_right.png") || info.contains("Spawn "), info);
        assertEquals(6, screens.size());
    }

    @Test
    void aSpeciesWithoutSpawnShowsTheEmptyState(@TempDir Path dir) throws Exception {
        String screen = screens(dir, "pokedex ditto", SPAWN_TAB, "screen").getFirst();
        assertTrue(screen.contains("No natural spawn"), screen);
        assertFalse(screen.contains("Where:"), screen);
    }
}
