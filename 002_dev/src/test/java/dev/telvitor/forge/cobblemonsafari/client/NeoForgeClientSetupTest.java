package dev.telvitor.forge.cobblemonsafari.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

class NeoForgeClientSetupTest {

    /** Through NeoForge: the registered payload handlers fill the client state, the timer GUI layer draws it, the shop payload opens the shop. */
    @Test
    void theTimerLayerAndTheShopWorkThroughNeoForge(@TempDir Path dir) throws Exception {
        String out = Launcher.run(String.join("\n", "safari enter Player 300", "screen", "execute as Player run safari shop", "screen"),
                "--loader", "neoforge", "--client", "--gameDir", dir.toString());
        assertTrue(out.contains("Screen: none\n  texture at 24 426: cobblemon_safari:textures/gui/safari_timer.png\n  text at 16 456: 5:00"), out);
        assertTrue(out.contains("Screen: Safari Shop"), out);
        assertFalse(out.contains("unexpected error"), out);
    }
}
