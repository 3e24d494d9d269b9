/*
 * Calls ConfigManager.init on temporary folders and checks both of its paths: a missing file is
 * created with the defaults, and a written file decides the broadcast switches and which stats
 * StatAwarder refuses. Each test calls init before it asserts, because the loaded config is held
 * in one static field that every caller shares.
 */
package dev.telvitor.common.scoremons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.mojang.authlib.GameProfile;

import dev.telvitor.common.scoremons.stats.ScoremonsStats;
import dev.telvitor.common.scoremons.stats.StatAwarder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {

    @Test
    void missingFileIsWrittenWithDefaults(@TempDir Path dir) throws Exception {
        ConfigManager.init(dir);
        // The file is pretty-printed by Gson, so each key appears as "key": value with a space
        // after the colon.
        String json = Files.readString(dir.resolve("scoremons.json"));
        assertTrue(json.contains("\"broadcastShinyCaught\": true"), json);
        assertTrue(json.contains("\"disabledStats\": []"), json);
        assertTrue(ConfigManager.shouldBroadcastLegendaryCaught());
    }

    @Test
    void disabledStatIsNeverAwarded(@TempDir Path dir) throws Exception {
        // Only two keys are given, and the stat is named by its full id, the first form that
        // isStatDisabled checks.
        Files.writeString(dir.resolve("scoremons.json"),
                "{\"broadcastShinyCaught\": false, \"disabledStats\": [\"scoremons:battle_won\"]}");
        ConfigManager.init(dir);
        assertFalse(ConfigManager.shouldBroadcastShinyCaught());

        ServerPlayer player = new ServerPlayer(new MinecraftServer(), new GameProfile(UUID.randomUUID(), "Steve"));
        StatAwarder.award(player, ScoremonsStats.BATTLE_WON, 4);
        StatAwarder.set(player, ScoremonsStats.BATTLE_WON, 9);
        StatAwarder.award(player, ScoremonsStats.BATTLE_LOSE, 2);
        // Both award and set are blocked for the disabled stat, so it stays 0 after adding 4 and
        // setting 9, while BATTLE_LOSE still gets its 2.
        assertEquals(0, player.getStats().getValue(Stats.CUSTOM.get(ScoremonsStats.BATTLE_WON)));
        assertEquals(2, player.getStats().getValue(Stats.CUSTOM.get(ScoremonsStats.BATTLE_LOSE)));
    }
}
