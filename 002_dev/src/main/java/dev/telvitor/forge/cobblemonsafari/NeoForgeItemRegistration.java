/*
 * Answers NeoForge's RegisterEvent by pointing each registry key at the shared register method for
 * that content. The event helper's register method is passed in as the callback. The event fires
 * once per registry, and each event.register call runs its lambda only when the event is for that
 * key.
 */
package dev.telvitor.forge.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.block.SafariBlockEntities;
import dev.telvitor.common.cobblemonsafari.block.SafariBlocks;
import dev.telvitor.common.cobblemonsafari.entity.SafariEntities;
import dev.telvitor.common.cobblemonsafari.item.SafariCreativeTab;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Hooks the shared registration of blocks, items, entities, block entities, the creative-mode tab,
 * custom stats and advancement trigger types into NeoForge's {@link RegisterEvent}.
 */
public final class NeoForgeItemRegistration {
    private NeoForgeItemRegistration() {
    }

    static void onRegister(RegisterEvent event) {
        event.register(Registries.BLOCK, helper -> SafariBlocks.register(helper::register));
        event.register(Registries.ITEM, helper -> SafariItems.register(helper::register));
        event.register(Registries.ENTITY_TYPE, helper -> SafariEntities.register(helper::register));
        // Block entity types need a build step. The shared code supplies a factory and its valid
        // blocks, and this lambda turns them into a BlockEntityType with a null data-fixer type
        // before the helper registers it.
        event.register(Registries.BLOCK_ENTITY_TYPE, helper -> SafariBlockEntities.register(
                (factory, blocks) -> BlockEntityType.Builder.of(
                        factory::apply, blocks).build(null),
                helper::register));
        // The tab builder starts in the top row at column 0, and SafariCreativeTab.build fills in
        // the rest and returns the finished tab.
        event.register(Registries.CREATIVE_MODE_TAB, helper ->
                helper.register(SafariCreativeTab.ID, SafariCreativeTab.build(CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0))));
        event.register(Registries.CUSTOM_STAT, helper -> SafariStatistics.register(helper::register));
        event.register(Registries.TRIGGER_TYPE, helper -> SafariAdvancements.registerTrigger(helper::register));
    }
}
