package dev.telvitor.forge.cobblemonsafari;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

class CobblemonSafariNeoForgeTest {

    /**
     * The @Mod class is constructed with its mod bus; its config lands in FML's config folder, its commands come from
     * RegisterCommandsEvent, its rope item from RegisterEvent, and entering sends the registered payloads.
     */
    @Test
    void bootsOnNeoForgeAndRegisters(@TempDir Path dir) throws Exception {
        String out = Launcher.run(String.join("\n", "join Steve",
                "safari credit add Steve 600",
                "execute as Steve run safari enter"), "--loader", "neoforge", "--gameDir", dir.toString());
        assertTrue(Files.isRegularFile(dir.resolve("config/cobblemon_safari/server.json")));
        assertTrue(out.contains("Steve now has 10:00 of banked Safari time."), out);
        assertTrue(out.contains("[to Steve] You were lent an Escape Rope for this hunt."), out);
        assertTrue(out.contains("Steve entered the Safari Zone with 10:00 on the clock."), out);
        assertFalse(out.contains("unexpected error"), out);
    }
}
