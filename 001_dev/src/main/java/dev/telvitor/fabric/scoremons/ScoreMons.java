/*
 * Fabric entry point that registers each identifier in ScoremonsStats.ALL as a custom stat, then
 * creates stat entries and initializes the shared code with the loader's config directory.
 */
package dev.telvitor.fabric.scoremons;

import dev.telvitor.common.scoremons.ScoremonsCommon;
import dev.telvitor.common.scoremons.stats.ScoremonsStats;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;

public class ScoreMons implements ModInitializer {
    @Override
    public void onInitialize() {
        // Register each custom stat identifier in the custom stat registry
        for (ResourceLocation stat : ScoremonsStats.ALL) {
            // The identifier is both the registry key and the stored value.
            Registry.register(BuiltInRegistries.CUSTOM_STAT, stat, stat);
        }

        // Called only after every identifier is in the registry.
        ScoremonsStats.createStatEntries();

        ScoremonsCommon.init(FabricLoader.getInstance().getConfigDir());
    }
}
