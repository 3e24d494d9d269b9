package dev.telvitor.fabric.scoremons;

import dev.telvitor.common.scoremons.ScoremonsCommon;
import dev.telvitor.common.scoremons.stats.ScoremonsStats;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ScoreMons implements ModInitializer {
    @Override
    public void onInitialize() {
        // Register each custom stat identifier in the custom stat registry
        for (class_2960 stat : ScoremonsStats.ALL) {
            class_2378.method_10230(class_7923.field_41183, stat, stat);
        }

        // Kept after the loop, so every identifier in ScoremonsStats.ALL is registered before
        // entries are created.
        ScoremonsStats.createStatEntries();

        // Common setup runs last, given the loader's config directory.
        ScoremonsCommon.init(FabricLoader.getInstance().getConfigDir());
    }
}
