package dev.telvitor.forge.cobblemonsafari.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launcher.Launcher;

class NeoForgeClientSetupTest {

    /**
     * Through NeoForge: the registered payload handlers fill the client state, the timer GUI layer draws it, the guide's
     * travel shots open the cinematic screen, the shop payload opens the shop.
     */
    @Test
    void theTimerLayerTravelAndTheShopWorkThroughNeoForge(@TempDir Path dir) throws Exception {
        Path species = Files.createDirectories(dir.resolve("world/datapacks/birds/data/cobblemon/species"));
        Files.writeString(species.resolve("staraptor.json"),
                "{ \"name\": \"Staraptor\", \"nationalPokedexNumber\": 398, \"primaryType\": \"normal\" }");
        String out = Launcher.run(String.join("\n", "safari enter Player 300", "screen", "tick step 200",
                "goto Player safari_guide", "cobblemon talk Player", "cobblemon option Player 1", "tick step 40", "screen",
                "execute as Player run safari shop", "screen"), "--loader", "neoforge", "--client", "--gameDir", dir.toString());
        assertTrue(out.contains("Screen: none\n  texture at 24 426: cobblemon_safari:textures/gui/safari_timer.png\n  text at 16 456: 5:00"), out);
        assertTrue(out.contains("Screen: Travelling"), out);
        assertTrue(out.contains("Screen: Safari Shop"), out);
        assertFalse(out.contains("unexpected error"), out);
    }

    /**
     * Through NeoForge: the wall screen's and the banner's screens open from their payloads and send the choice back, the
     * wall screen's renderer paints the board, and the client mixins (the gate's portal overlay) apply.
     */
    @Test
    void theScreensRenderersAndClientMixinsWorkThroughNeoForge(@TempDir Path dir) throws Exception {
        String out = Launcher.run(String.join("\n", "place Player cobblemon_safari:safari_wall_screen 2 70 2 north",
                "use Player 2 70 2", "click 425 159", "board 2 70 2 stats.png", "key escape",
                "place Player cobblemon_safari:safari_banner 3 70 3", "use Player 3 70 3", "click 290 110", "key escape",
                "block Player 3 70 3", "place Player cobblemon_safari:safari_gate 5 70 5", "tp Player 5 70 5", "tick step 1", "screen"),
                "--loader", "neoforge", "--client", "--gameDir", dir.toString());
        assertTrue(out.matches("(?s).*stats\\.png \\(549x480\\), its text:\\s+[^\\n]*SAFARI RECORD.*"), out);
        assertTrue(out.contains("with {design=\"testpack:block/banner/test_red\"}"), out);
        assertTrue(out.contains("Screen: none\n  texture at 0 0: cobblemon_safari:block/safari_gate"), out);
    }
}
