package dev.telvitor.common.cobblemonsafari.capture;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

/** Throws, catches, fishing and battles of a player in a Safari hunt, typed at the console as the launcher reads them. */
class SafariCatchTest {

    /** No featured species (so no special bonus), one mission: catch 2 Pokémon. */
    private static final String CONFIG = """
            {"configVersion": 17,
             "specials": {"enabled": false},
             "missions": {"count": 1, "allowedKinds": ["ANY"],
               "kinds": {"any": {"weight": 1, "minCount": 2, "maxCount": 2, "rewardPoints": 40, "pointsPerCatch": 0}}},
             "capture": {"flee": {"maxChance": 1.0, "rarities": {"common": {"enabled": true, "chance": 1.0}}}}%s}
            """;

    private static String boot(Path dir, String config, String... lines) throws Exception {
        Files.createDirectories(dir.resolve("config/cobblemon_safari"));
        Files.writeString(dir.resolve("config/cobblemon_safari/server.json"), CONFIG.formatted(config));
        return Launcher.run(String.join("\n", lines), "--gameDir", dir.toString());
    }

    /**
     * A barred ball bounces off; a Safari Ball triples the species' catch rate, the catch earns points by rarity plus the shiny
     * bonus, gives the safari marks, completes the mission and grants advancements; points, status and stats agree and
     * are kept over a restart. Outside the Safari a catch earns nothing.
     */
    @Test
    void catchesInAHuntEarnPointsMarksMissionsAndAdvancements(@TempDir Path dir) throws Exception {
        String out = boot(dir, "", "join Steve", "cobblemon capture Steve pikachu ball safari_ball",
                "safari enter Steve 600", "cobblemon ballhit Steve eevee",
                "cobblemon bite Steve magikarp shiny", "cobblemon capture Steve magikarp shiny ball safari_ball",
                "cobblemon capture Steve eevee ball safari_ball", "safari points add Steve 500",
                "execute as Steve run safari", "safari stats Steve", "safari top");
        assertFalse(out.substring(0, out.indexOf("Welcome to the Safari Zone")).contains("You earned"), out);
        assertTrue(out.contains("[to Steve, action bar] Poké Ball can't be used in the Safari Zone."), out);
        assertTrue(out.contains("Catch rate of cobblemon:safari_ball on Magikarp: 765.0 (species 255)"), out);
        assertTrue(out.contains("Catch rate of cobblemon:safari_ball on Eevee: 135.0 (species 45)"), out);
        assertTrue(out.contains("You earned 260"), out);
        assertTrue(out.contains("Magikarp carries [cobblemon_safari:mark_safari, cobblemon_safari:mark_safari_angler], active cobblemon_safari:mark_safari_angler"), out);
        assertTrue(out.contains("You earned 10"), out);
        assertTrue(out.contains("Mission complete: Catch 2 Pokémon (+40"), out);
        assertTrue(out.contains("All missions complete! Bonus: 200"), out);
        assertTrue(out.contains("Steve has made the advancement [Gotcha!]"), out);
        assertTrue(out.contains("Steve has made the advancement [Reeled In]"), out);
        assertTrue(out.contains("Steve now has 1010"), out);
        assertTrue(out.contains("Points: 1010"), out);
        assertTrue(out.contains("Species caught: 2 (shiny: 1)"), out);
        assertTrue(out.contains("1. Steve: 2 catches"), out);

        String again = boot(dir, "", "join Steve", "safari info Steve", "safari stats Steve");
        assertTrue(again.contains("Points: 1010"), again);
        assertTrue(again.contains("Species caught: 2 (shiny: 1)"), again);
    }

    /** Mission progress is kept in the world: one catch of two, a restart, and the second catch completes the mission. */
    @Test
    void missionProgressSurvivesARestart(@TempDir Path dir) throws Exception {
        String first = boot(dir, "", "join Steve", "safari enter Steve 600", "cobblemon capture Steve eevee ball safari_ball");
        assertFalse(first.contains("Mission complete"), first);
        String again = boot(dir, "", "join Steve", "cobblemon capture Steve pikachu ball safari_ball");
        assertTrue(again.contains("Mission complete: Catch 2 Pokémon (+40"), again);
    }

    /** Failed throws arm the flee roll (here certain); the Pokémon puffs away once it has been free for a second. Shinies and legendaries stay. */
    @Test
    void failedThrowsMakeThePokemonFlee(@TempDir Path dir) throws Exception {
        String out = boot(dir, "", "join Steve", "safari enter Steve 600",
                "cobblemon capturecalc Steve eevee ball safari_ball failed",
                "cobblemon capturecalc Steve pikachu shiny ball safari_ball failed",
                "cobblemon capturecalc Steve zapdos legendary ball safari_ball failed", "tick step 30", "chat Steve");
        assertTrue(out.contains("The wild Eevee fled!"), out);
        // Shinies and legendaries are exempt by default.
        assertFalse(out.contains("The wild Pikachu fled!"), out);
        assertFalse(out.contains("The wild Zapdos fled!"), out);
    }

    /**
     * A battle right after a Safari bite is refused, another one starts; with battles off every battle is refused; a gate's
     * companion never battles.
     */
    @Test
    void battlesInTheSafariAreGuarded(@TempDir Path dir) throws Exception {
        String out = boot(dir, "", "join Steve", "safari enter Steve 600", "cobblemon bite Steve magikarp",
                "cobblemon battle Steve vs magikarp", "cobblemon battle Steve vs eevee",
                "cobblemon bite Steve gyarados", "tick step 41", "cobblemon battle Steve vs gyarados");
        assertTrue(out.contains("* The battle of Steve against magikarp was refused"), out);
        assertTrue(out.contains("* Steve started a battle against eevee"), out);
        // 41 ticks after the bite the battle no longer counts as caused by fishing.
        assertTrue(out.contains("* Steve started a battle against gyarados"), out);

        String off = boot(dir, ", \"battles\": {\"enabled\": false}", "join Steve", "safari enter Steve 600",
                "cobblemon battle Steve vs eevee");
        assertTrue(off.contains("[to Steve] Battles are not allowed in the Safari Zone."), off);

        // A gate of six blocks brings its companion (an Eevee here) within its first resident check.
        String gate = boot(dir.resolve("gate"), ", \"gate\": {\"companions\": [\"eevee level=30\"]}", "join Steve",
                "place Steve cobblemon_safari:safari_gate 0 64 0", "place Steve cobblemon_safari:safari_gate 1 64 0",
                "place Steve cobblemon_safari:safari_gate 2 64 0", "place Steve cobblemon_safari:safari_gate 0 65 0",
                "place Steve cobblemon_safari:safari_gate 1 65 0", "place Steve cobblemon_safari:safari_gate 2 65 0",
                "tick step 300", "cobblemon battle Steve vs eevee");
        assertTrue(gate.contains("[to Steve] The gate's companions don't battle."), gate);
    }

    /** The rest-house clerk lists the missions (dialogue text) and swaps one for points, once a rotation by default. */
    @Test
    void theClerkSwapsAMissionForPoints(@TempDir Path dir) throws Exception {
        String out = Launcher.run(String.join("\n", "join Steve", "safari enter Steve 600", "tick step 200",
                "goto Steve safari_clerk", "safari points add Steve 500", "cobblemon talk Steve", "cobblemon option Steve 2",
                "cobblemon option Steve 2", "cobblemon option Steve 1", "execute as Steve run safari"), "--gameDir", dir.toString());
        assertTrue(out.contains("Swapping a mission costs 50"), out);
        assertTrue(out.contains("You have 1 swaps left today."), out);
        assertTrue(out.contains("New mission: "), out);
        assertTrue(out.contains("Steve has made the advancement [Change of Plans]"), out);
        assertTrue(out.contains("Points: 450"), out);
        // No swap left: the missions page no longer offers one.
        assertFalse(out.substring(out.indexOf("New mission: ")).contains("I'd like to swap a mission."), out);
    }
}
