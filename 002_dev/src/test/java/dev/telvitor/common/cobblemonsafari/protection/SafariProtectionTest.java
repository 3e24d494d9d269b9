package dev.telvitor.common.cobblemonsafari.protection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dev.telvitor.common.cobblemonsafari.SafariBoot;

import standin.launcher.Launcher;

class SafariProtectionTest {

    /**
     * Inside the Safari a survival player cannot break terrain or place blocks, explosions and fire leave it alone and damage is
     * refused; after /safari reload with hunger on and apricorns off, punching a ripe apricorn and tiring do nothing.
     * Outside, all of it goes through.
     */
    @Test
    void theSafariIsProtectedAndNothingOutside(@TempDir Path dir) throws Exception {
        String inside = String.join("\n", "join Steve", "safari credit add Steve 600", "execute as Steve run safari enter",
                "break Steve -8 76 -422", "place Steve cobblemon_safari:safari_gate -6 77 -421",
                "place Steve minecraft:stone -7 77 -421", "explode Steve", "damage Steve 4", "gamemode creative Steve",
                "place Steve minecraft:fire -6 77 -421", "block Steve -6 77 -421", "place Steve cobblemon:red_apricorn -5 77 -421",
                "gamemode survival Steve", "") + "\n";
        String after = String.join("\n", "safari reload", "attack Steve -5 77 -421", "exhaust Steve 10",
                "tp Steve 0 64 0 minecraft:overworld", "break Steve 0 63 0", "explode Steve", "damage Steve 4",
                "place Steve minecraft:fire 1 64 1", "block Steve 1 64 1", "place Steve cobblemon:red_apricorn 2 64 2",
                "attack Steve 2 64 2", "exhaust Steve 10");
        String out = run(dir, inside, after);
        assertTrue(out.matches("(?s).*\\* Steve could not break \\S+ at -8, 76, -422.*"), out);
        assertTrue(out.contains("* Steve could not place cobblemon_safari:safari_gate at -6, 77, -421"), out);
        assertTrue(out.contains("* Steve could not place minecraft:stone at -7, 77, -421"), out);
        assertTrue(out.contains("in cobblemon_safari:safari destroyed 0 block(s)"), out);
        assertTrue(out.contains("* Steve took no damage (health 20.0)"), out);
        assertTrue(out.contains("* At -6, 77, -421 in cobblemon_safari:safari: Block{minecraft:air}"), out);
        assertTrue(out.contains("[to Steve, action bar] The Safari Zone is protected.\n* Steve hit the block at -5, 77, -421, now Block{cobblemon:red_apricorn}[age=3]"), out);
        assertTrue(out.contains("* Steve: food 20, saturation 5.0, exhaustion 0.0"), out);

        assertTrue(out.contains("* Steve broke minecraft:grass_block at 0, 63, 0"), out);
        assertTrue(out.matches("(?s).*in minecraft:overworld destroyed [1-9]\\d* block\\(s\\).*"), out);
        assertTrue(out.contains("* Steve took 4 damage (health 16.0)"), out);
        assertTrue(out.contains("* At 1, 64, 1 in minecraft:overworld: Block{minecraft:fire}"), out);
        assertTrue(out.contains("now Block{cobblemon:red_apricorn}[age=0]"), out);
        assertTrue(out.contains("* Steve: food 20, saturation 3.0, exhaustion 2.0"), out);
    }

    /** Damage to a Pokémon in the Safari is refused unless it bypasses invulnerability; outside it goes through. */
    @Test
    void pokemonInTheSafariTakeNoDamage(@TempDir Path dir) throws Exception {
        String out = SafariBoot.run(dir, "join Steve", "cobblemon bite Steve", "hurt Steve cobblemon:pokemon 4",
                "safari credit add Steve 600", "execute as Steve run safari enter", "cobblemon bite Steve",
                "hurt Steve cobblemon:pokemon 4", "hurt Steve cobblemon:pokemon 4 out_of_world");
        SafariBoot.assertLines(out, "* Magikarp (level 1) took 4 damage (health 16.0)", "Steve entered the Safari Zone",
                "* Magikarp (level 1) took no damage (health 20.0)", "* Magikarp (level 1) took 4 damage (health 16.0)");
    }

    /** A bucket is refused in the Safari's protected terrain; outside it pours its water. */
    @Test
    void bucketsAreRefusedInTheSafari(@TempDir Path dir) throws Exception {
        String out = SafariBoot.run(dir, "join Steve", "give Steve minecraft:water_bucket", "safari credit add Steve 600",
                "execute as Steve run safari enter", "use item Steve minecraft:water_bucket",
                "tp Steve 0 64 0 minecraft:overworld", "use item Steve minecraft:water_bucket at 2 63 0", "block Steve 2 64 0");
        SafariBoot.assertLines(out, "Steve entered the Safari Zone",
                "[to Steve, action bar] The Safari Zone is protected.\n* Steve used Water Bucket: fail",
                "* Steve used Water Bucket: consume", "* At 2, 64, 0 in minecraft:overworld: Block{minecraft:water}");
    }

    /** In the Safari a ripe berry tree is picked (berries allowed by default), a root is refused (roots are not); outside the root is not refused. */
    @Test
    void clickHarvestFollowsTheInteractRules(@TempDir Path dir) throws Exception {
        String out = SafariBoot.run(dir, "join Steve", "safari credit add Steve 600", "execute as Steve run safari enter",
                "gamemode creative Steve", "place Steve cobblemon:oran_berry ~2 ~ ~", "place Steve cobblemon:big_root ~3 ~ ~",
                "gamemode survival Steve", "use Steve ~2 ~ ~", "use Steve ~3 ~ ~", "inventory Steve", "tp Steve 0 64 0 minecraft:overworld",
                "place Steve cobblemon:big_root 3 64 0", "use Steve 3 64 0");
        SafariBoot.assertLines(out, "Steve entered the Safari Zone", ": consume",
                "[to Steve, action bar] The Safari Zone is protected.\n* Steve used the block at", ": fail",
                "2 cobblemon:oran_berry", "* Steve used the block at 3, 64, 0: pass");
    }

    /**
     * The other interaction rules in the Safari: a sneaking use on a campfire is refused (holding the lent Escape Rope, which changes no
     * terrain), and with a hoe in hand the disc shelf is locked, a PC opens on a plain use, and the ground is refused; outside it is not.
     */
    @Test
    void shelfStationsAndToolsFollowTheUseRules(@TempDir Path dir) throws Exception {
        String out = SafariBoot.run(dir, "join Steve", "safari credit add Steve 600", "execute as Steve run safari enter",
                "gamemode creative Steve", "place Steve cobblemon:campfire ~2 ~ ~", "place Steve cobblemon:disc_shelf ~3 ~ ~",
                "place Steve cobblemon:pc ~4 ~ ~", "gamemode survival Steve", "use Steve ~2 ~ ~ sneaking", "give Steve minecraft:wooden_hoe",
                "use item Steve minecraft:wooden_hoe", "use Steve ~3 ~ ~", "use Steve ~4 ~ ~", "use Steve ~ ~-1 ~", "tp Steve 0 64 0 minecraft:overworld", "use Steve 0 63 0");
        SafariBoot.assertLines(out, "Steve entered the Safari Zone", "[to Steve, action bar] The Safari Zone is protected.\n* Steve used the block at", ": fail",
                "[to Steve, action bar] This shelf is locked.\n* Steve used the block at", ": fail\n* Steve used the block at", ": pass",
                "[to Steve, action bar] The Safari Zone is protected.\n* Steve used the block at", ": fail", "* Steve used the block at 0, 63, 0: pass");
    }

    /** Runs the first lines, then turns hunger protection on and apricorn punching off in server.json, then the rest. */
    private static String run(Path dir, String first, String rest) throws Exception {
        Reader input = new Reader() {
            private final Reader before = new StringReader(first);
            private final Reader then = new StringReader(rest);
            private boolean edited;

            @Override public int read(char[] buffer, int offset, int length) throws IOException {
                int read = before.read(buffer, offset, length);
                if (read != -1) return read;
                if (!edited) {
                    edited = true;
                    Path file = dir.resolve("config/cobblemon_safari/server.json");
                    JsonObject config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    config.getAsJsonObject("protection").addProperty("hunger", true);
                    config.getAsJsonObject("protection").getAsJsonObject("interact").addProperty("apricorns", false);
                    Files.writeString(file, config.toString());
                }
                return then.read(buffer, offset, length);
            }

            @Override public void close() {}
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            Launcher.run(new String[] {"--gameDir", dir.toString()}, input, out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
