package dev.telvitor.common.cobblemonsafari.spawn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.telvitor.common.cobblemonsafari.SafariBoot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.launcher.Launcher;

/** Habitats, featured species, swarms, weather events, nests and spawn rules, typed at the console. */
class SafariSpawnTest {

    /** The run's own spawn: an ultra-rare psychic Abra that lives only in the grassland, north of the entrance house. */
    private static final String SPAWNS = """
            { "spawns": [ { "id": "abra-1", "pokemon": "abra", "spawnablePositionType": "grounded", "bucket": "ultra-rare",
              "level": "10-20", "weight": 5, "condition": { "biomes": ["cobblemon_safari:grassland"] } } ] }
            """;

    private static String boot(Path dir, String config, String... lines) throws Exception {
        Path data = Files.createDirectories(dir.resolve("world/datapacks/run/data"));
        Files.createDirectories(data.resolve("cobblemon/species"));
        // A test may have written its own Abra first.
        if (Files.notExists(data.resolve("cobblemon/species/abra.json"))) Files.writeString(data.resolve("cobblemon/species/abra.json"),
                "{ \"name\": \"Abra\", \"nationalPokedexNumber\": 63, \"primaryType\": \"psychic\", \"eggGroups\": [\"human_like\"] }");
        Files.createDirectories(data.resolve("mine/spawn_pool_world"));
        Files.writeString(data.resolve("mine/spawn_pool_world/run.json"), SPAWNS);
        Files.createDirectories(dir.resolve("config/cobblemon_safari"));
        Files.writeString(dir.resolve("config/cobblemon_safari/server.json"), "{\"configVersion\": 17" + config + "}");
        return Launcher.run(String.join("\n", lines), "--gameDir", dir.toString());
    }

    private static int count(String out, String text) { return out.split(java.util.regex.Pattern.quote(text), -1).length - 1; }

    /** The dex lists the species per habitat from the spawn pool (Tab completes a habitat); today shows the featured board, rotate turns it. */
    @Test
    void dexAndFeaturedRotation(@TempDir Path dir) throws Exception {
        String out = boot(dir, "", "join Steve", "tick step 20", "payloads Steve", "execute as Steve run safari dex",
                "execute as Steve run safari dex grassland", "execute as Steve run safari dex nowhere", "complete Steve safari dex gr",
                "safari today", "safari rotate", "safari today", "tick step 20", "payloads Steve");
        assertTrue(out.contains("Safari dex: 0 of "), out);
        assertTrue(out.contains("Grassland: 0/4"), out);
        assertTrue(out.contains("* Suggestions for 'safari dex gr': grassland"), out);
        assertTrue(out.matches("(?s).*Still missing: [^\\n]*Abra.*"), out);
        assertTrue(out.contains("Featured Pokémon"), out);
        assertTrue(out.contains(" (Ultra rare) in Grassland"), out);
        assertTrue(out.contains("New featured Pokémon: "), out);
        // A fresh rotation shows 4:00:00 when no millisecond has passed since it turned.
        assertTrue(out.matches("(?s).*Next rotation in (3:59:59|4:00:00).*"), out);
        // The featured board and the dex reach the player on joining, and again once the rotation turns.
        String joined = out.substring(0, out.indexOf("Safari dex: ")), rotated = out.substring(out.lastIndexOf("Stepping 20"));
        for (String sent : new String[] {joined, rotated}) {
            assertTrue(sent.contains("* To Steve: cobblemon_safari:featured SafariFeaturedPayload[enabled=true"), sent);
            assertTrue(sent.contains("* To Steve: cobblemon_safari:dex SafariDexPayload[habitats=[Habitat[biome=cobblemon_safari:grassland, "
                    + "caught=0, total=4]"), sent);
        }
    }

    /** A data reload reaches the mod on either loader: its caches are dropped, so the dex is built and sent again. */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void dataReloadResendsTheDex(String loader, @TempDir Path dir) throws Exception {
        String[] out = Launcher.run(String.join("\n", "join Steve", "tick step 20", "payloads Steve", "tick step 20",
                "payloads Steve dex", "reload", "tick step 20", "payloads Steve dex"), "--loader", loader, "--gameDir", dir.toString())
                .split("Reloading!");
        assertFalse(out[0].substring(out[0].lastIndexOf("Stepping 20")).contains("SafariDexPayload"), out[0]);
        assertTrue(out[1].contains("* To Steve: cobblemon_safari:dex SafariDexPayload[habitats=["), out[1]);
    }

    /**
     * A caught featured special counts toward its featured cap (here 1), kept in the saved counts with the roaming
     * spawns: the Abra roams tracked, is caught, leaves the roaming list, and no other featured Abra comes, even after a
     * restart. One caught without a tracked spawn counts toward the natural cap.
     */
    @Test
    void caughtSpecialsCountTowardTheirSourcesCap(@TempDir Path dir) throws Exception {
        Path species = Files.createDirectories(dir.resolve("world/datapacks/run/data/cobblemon/species"));
        Files.writeString(species.resolve("abra.json"),
                "{ \"name\": \"Abra\", \"nationalPokedexNumber\": 63, \"primaryType\": \"psychic\", \"labels\": [\"legendary\"] }");
        String config = """
                , "spawns": {"nativeSpawns": false}, "events": {"swarm": {"enabled": false}, "eggNests": {"enabled": false}},
                "specials": {"legendary": {"allowSpawn": true, "maxSpawnPerPokemon": 1}, "slots": {"common": 0, "uncommon": 0,
                   "rare": 0, "ultraRare": 3}, "spawn": {"checkEverySeconds": 1, "chance": 1.0}}""";
        String out = boot(dir, config, "join Steve", "safari enter Steve 600", "tick step 800",
                "saveddata cobblemon_safari_special_spawns", "interact Steve cobblemon:pokemon",
                "cobblemon capture Steve abra ball safari_ball", "saveddata cobblemon_safari_special_spawns",
                "tick step 600", "near Steve 64", "saveddata cobblemon_safari_special_spawns");
        assertTrue(out.contains("caught_featured={}, caught_swarm={}, caught_storm={}, caught_aurora={}, roaming=[{id="), out);
        assertTrue(out.contains("species=\"cobblemon:abra\", source=\"FEATURED\""), out);
        assertTrue(out.contains("* Steve caught Abra [legendary]"), out);
        // The caught Abra no longer roams, so it counts once even before a sweep looks for it.
        String caught = out.substring(out.indexOf("* Steve caught Abra"), out.lastIndexOf("Stepping 600"));
        assertTrue(caught.contains("caught_featured={cobblemon:abra=1}, caught_swarm={}, caught_storm={}, caught_aurora={}, roaming=[]"), caught);
        String after = out.substring(out.lastIndexOf("Stepping 600"));
        assertFalse(after.contains("Abra (level"), after);
        assertTrue(after.contains("caught_featured={cobblemon:abra=1}, caught_swarm={}, caught_storm={}, caught_aurora={}, roaming=[]"), after);

        // An Abra that no featured spawn brought counts as a natural catch.
        String again = boot(dir, config, "join Steve", "tick step 600", "near Steve 64",
                "cobblemon capture Steve abra ball safari_ball", "saveddata cobblemon_safari_special_spawns");
        assertFalse(again.contains("Abra (level"), again);
        assertTrue(again.contains("caught={cobblemon:abra=1}, caught_featured={cobblemon:abra=1}"), again);
    }

    /**
     * In the Safari the hunter's spawner runs twice as fast with twice the Pokémon per chunk and the Safari's influences:
     * an excluded species is filtered out, a caught species weighs 0.3 times as much, the full moon triples the psychic
     * Abra; outside, the rate and cap are back to normal.
     */
    @Test
    void spawnBoostSteersTheHuntersSpawner(@TempDir Path dir) throws Exception {
        String out = boot(dir, ", \"spawns\": {\"excludedSpecies\": [\"cobblemon:pikachu\"]}, \"events\": {\"swarm\": {\"enabled\": false}}",
                "join Steve", "cobblemon spawner Steve", "safari enter Steve 600", "tp Steve 4.5 81 -380", "tick step 20", "cobblemon spawner Steve",
                "cobblemon capture Steve abra ball safari_ball", "tick step 20", "cobblemon spawner Steve", "time set midnight",
                "tick step 20", "cobblemon spawner Steve", "safari exit Steve", "tick step 20", "cobblemon spawner Steve");
        SafariBoot.assertLines(out, "* Spawner of Steve: timer x1.0, 1.0 Pokémon per chunk, influences []",
                "* Spawner of Steve: timer x2.0, 2.0 Pokémon per chunk, influences [NoveltyInfluence, SafariSpawnFilter, SafariHappeningsInfluence]",
                "  mareep-1 (common): weight 9.0 -> 9.0", "  abra-1 (ultra-rare): weight 5.0 -> 5.0", "* Steve caught Abra",
                "  abra-1 (ultra-rare): weight 5.0 -> 1.5", "The full moon is up!", "  abra-1 (ultra-rare): weight 5.0 -> 4.5",
                "left the Safari Zone", "* Spawner of Steve: timer x1.0, 1.0 Pokémon per chunk");
        assertFalse(out.substring(out.indexOf("timer x2.0")).contains("  pikachu-1"), out);
    }

    /** Every ultra-rare is featured and swarms: specials and the swarm come to the hunter in the grassland (its ground at y 80). */
    @Test
    void featuredSpeciesAndSwarmSpawnNearAHunter(@TempDir Path dir) throws Exception {
        String out = boot(dir, """
                , "specials": {"slots": {"common": 0, "uncommon": 0, "rare": 0, "ultraRare": 3},
                   "spawn": {"checkEverySeconds": 1, "chance": 1.0, "maxAroundPlayer": 2}},
                "events": {"swarm": {"chance": 1.0, "buckets": ["ultra-rare"], "excludeList": ["dratini"]}}""",
                "join Steve", "safari enter Steve 600", "tp Steve 4.5 81 -380", "tick step 400", "near Steve 64");
        assertTrue(out.contains("A swarm of Abra has appeared in the Grassland!"), out);
        assertTrue(out.contains("in cobblemon_safari:grassland"), out);
        assertTrue(out.contains("[cobblemon_safari.featured]"), out);
        assertTrue(count(out, "  Abra (level ") >= 4, out);
    }

    /**
     * Rain, thunder, a clear night and a clear dawn start their events, with their words; the aurora brings a glowing
     * Pokémon. The clerk lists the enabled events only, and briefs on one from the config.
     */
    @Test
    void weatherAndTimeStartEvents(@TempDir Path dir) throws Exception {
        String out = boot(dir, """
                , "events": {"downpour": {"chance": 1.0}, "storm": {"chance": 1.0}, "heatwave": {"chance": 1.0},
                   "aurora": {"chance": 1.0}, "swarm": {"enabled": false}, "eggNests": {"enabled": false}}""",
                "join Steve", "safari enter Steve 600", "tp Steve 4.5 81 -380", "cobblemon spawn Steve 50", "tick step 40",
                "weather rain", "tick step 40", "weather thunder", "tick step 40", "weather clear", "time set midnight",
                "tick step 300", "near Steve 40", "cobblemon spawn Steve 500", "time set day", "tick step 40", "goto Steve safari_clerk",
                "cobblemon talk Steve", "cobblemon option Steve 3", "cobblemon option Steve 3");
        assertTrue(out.contains("A downpour has begun! Water, Electric Pokémon are out in the rain."), out);
        assertTrue(out.contains("A thunderstorm is raging! Electric, Dragon Pokémon gather on the high ground."), out);
        assertTrue(out.contains("The downpour has passed."), out);
        assertTrue(out.contains("An aurora lights the sky!"), out);
        assertTrue(out.contains("shiny Pokémon are 4 times as likely"), out);
        assertTrue(out.contains("glowing [cobblemon_safari.aurora]"), out);
        // The shiny chance of a spawned Pokémon: the Pokémon mod's 1 in 8192, four times as likely under the aurora
        // (by now the chunks nearby are full and it is night: about one pass in twenty spawns, hence 500 passes).
        SafariBoot.assertLines(out, ", shiny chance 1 in 8192", "An aurora lights the sky!", ", shiny chance 1 in 2048");
        assertTrue(out.contains("A heatwave has hit! Fire, Ground Pokémon are out in the heat."), out);
        // Swarms and egg nests are off, so the clerk does not offer them (safari_event_on_*).
        assertTrue(out.contains("[to Steve] [1] The full moon\n[to Steve] [2] Downpours\n[to Steve] [3] Thunderstorms\n"
                + "[to Steve] [4] Heatwaves\n[to Steve] [5] The aurora\n[to Steve] [6] Back"), out);
        assertTrue(out.contains("There is a 100 percent chance of a thunderstorm, when Electric, Dragon Pokémon appear on high ground in: "
                + "Peaks, Rocky Hills, Volcanic Fields. Pokémon caught in a storm get a storm mark."), out);
    }

    /** A nest appears near the hunter; its egg is taken and hatches into the party after its time. */
    @Test
    void nestEggHatches(@TempDir Path dir) throws Exception {
        String out = boot(dir, """
                , "events": {"swarm": {"enabled": false},
                   "eggNests": {"checkEverySeconds": 5, "spawnChance": 1.0, "hatchMinutes": 1}}""",
                "join Steve", "safari enter Steve 600", "tick step 300", "interact Steve cobblemon_safari:safari_nest",
                "inventory Steve", "tick step 1300", "inventory Steve");
        assertTrue(out.contains("You took an egg from the nest."), out);
        assertTrue(out.contains("cobblemon_safari:safari_egg {species="), out);
        assertTrue(out.contains("Your Safari Egg hatched into "), out);
        assertFalse(out.substring(out.lastIndexOf("Inventory of Steve")).contains("safari_egg"), out);
    }

    /** With native spawns off, the Pokémon mod's spawns in the Safari are cancelled; in the overworld they go on. */
    @Test
    void nativeSpawnRulesCancelSpawnsInTheSafari(@TempDir Path dir) throws Exception {
        String out = boot(dir, ", \"spawns\": {\"nativeSpawns\": false}", "join Steve", "cobblemon spawn Steve 50",
                "safari enter Steve 600", "cobblemon spawn Steve 50");
        assertTrue(out.indexOf("spawned near Steve") < out.indexOf("Welcome to the Safari Zone"), out);
        assertTrue(out.contains("* The spawn of a wild "), out);
        assertTrue(out.contains("* Nothing spawned near Steve in 50 pass(es)"), out);
    }
}
