package dev.telvitor.forge.cobblemonsafari;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

class CobblemonSafariNeoForgeTest {

    private static String boot(Path dir, String... lines) throws Exception {
        return Launcher.run(String.join("\n", lines), "--loader", "neoforge", "--gameDir", dir.toString());
    }

    /**
     * The @Mod class is constructed with its mod bus; its config lands in FML's config folder, its commands come from
     * RegisterCommandsEvent, its rope item from RegisterEvent, and entering sends the registered payloads.
     */
    @Test
    void bootsOnNeoForgeAndRegisters(@TempDir Path dir) throws Exception {
        String out = boot(dir, "join Steve", "safari credit add Steve 600", "execute as Steve run safari enter");
        assertTrue(Files.isRegularFile(dir.resolve("config/cobblemon_safari/server.json")));
        assertTrue(out.contains("Steve now has 10:00 of banked Safari time."), out);
        assertTrue(out.contains("[to Steve] You were lent an Escape Rope for this hunt."), out);
        assertTrue(out.contains("Steve entered the Safari Zone with 10:00 on the clock."), out);
        assertFalse(out.contains("unexpected error"), out);
    }

    /** NeoForge's incoming-damage event refuses a player's hit on a gate's warden, which earns the gate_resident_hit advancement. */
    @Test
    void aHitOnTheWardenIsRefused(@TempDir Path dir) throws Exception {
        String out = boot(dir, "join Steve", "place Steve cobblemon_safari:safari_gate 10 64 5 north", "place Steve cobblemon_safari:safari_gate 11 64 5 north",
                "place Steve cobblemon_safari:safari_gate 10 65 5 north", "place Steve cobblemon_safari:safari_gate 11 65 5 north",
                "data merge block 10 64 5 {keeps_warden:1b}", "tp Steve 10.5 64 7.5", "tick step 300", "hit Steve cobblemon:npc");
        assertTrue(out.contains("[Server] Steve has made the advancement [Please Don't]\n"
                + "* Steve hit cobblemon:npc [cobblemon_safari.gate_warden]: it took no damage (health 20.0)"), out);
    }

    /** Through NeoForge's place event, a block placed in the Safari is refused, one placed outside goes in. */
    @Test
    void blocksPlacedInsideTheSafariAreRefused(@TempDir Path dir) throws Exception {
        String out = boot(dir, "join Steve", "place Steve minecraft:stone 2 70 2",
                "safari credit add Steve 600", "execute as Steve run safari enter",
                "place Steve minecraft:stone 2 70 2", "chat Steve");
        assertTrue(out.contains("* Steve placed minecraft:stone at 2, 70, 2"), out);
        String refused = "* Steve could not place minecraft:stone at 2, 70, 2\n";
        assertTrue(out.contains(refused), out);
        assertTrue(out.substring(out.indexOf(refused)).contains("The Safari Zone is protected."), out);
    }
}
