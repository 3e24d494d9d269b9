package dev.telvitor.fabric.cobblemonsafari;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.block.SafariBlockEntities;
import dev.telvitor.common.cobblemonsafari.block.SafariBlocks;
import dev.telvitor.common.cobblemonsafari.entity.SafariEntities;
import dev.telvitor.common.cobblemonsafari.event.SafariServerEvents;
import dev.telvitor.common.cobblemonsafari.item.SafariCreativeTab;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;
import dev.telvitor.common.cobblemonsafari.loot.TicketLoot;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;
import dev.telvitor.common.cobblemonsafari.worldgen.SafariWorldgen;
import dev.telvitor.fabric.cobblemonsafari.network.FabricSafariNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public class CobblemonSafariFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Hands the Fabric adapter to common code before any registration or event hook below is
        // set up.
        CobblemonSafari.init(new FabricPlatformAdapter());

        SafariWorldgen.registerDensityFunctionTypes((id, codec) ->
                class_2378.method_10230(class_7923.field_41160, id, codec));
        SafariWorldgen.registerStructureTypes((id, type) ->
                class_2378.method_10230(class_7923.field_41147, id, type));

        SafariBlocks.register((id, block) -> class_2378.method_10230(class_7923.field_41175, id, block));
        // Common code supplies the constructor and blocks. The first callback builds the type from
        // them, and the second registers it under its id.
        SafariBlockEntities.register((constructor, block) ->
                class_2591.class_2592.method_20528(
                        constructor::apply, block).method_11034(null),
                (id, type) -> class_2378.method_10230(class_7923.field_41181, id, type));
        SafariItems.register((id, item) -> class_2378.method_10230(class_7923.field_41178, id, item));
        SafariEntities.register((id, type) -> class_2378.method_10230(class_7923.field_41177, id, type));
        // The creative tab is built from Fabric's builder and registered here directly, not
        // through a common register callback.
        class_2378.method_10230(class_7923.field_44687, SafariCreativeTab.ID,
                SafariCreativeTab.build(FabricItemGroup.builder()));
        SafariStatistics.register((id, value) ->
                class_2378.method_10230(class_7923.field_41183, id, value));
        SafariAdvancements.registerTrigger((id, trigger) ->
                class_2378.method_10230(class_7923.field_47496, id, trigger));

        // Payload types are registered during init, before any join or tick handler below can send
        // one.
        FabricSafariNetworking.registerPayloadTypes();

        ServerLifecycleEvents.SERVER_STARTING.register(SafariServerEvents::onServerStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(SafariServerEvents::onServerStarted);
        // The success flag is ignored, so onDataReload runs after every reload, including a failed
        // one.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                (server, resourceManager, success) -> SafariServerEvents.onDataReload(server));
        ServerTickEvents.END_SERVER_TICK.register(SafariServerEvents::onServerTick);
        // Only tables whose id maps to a ticket pool get an extra pool. Every other table is left
        // as it is.
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) ->
                TicketLoot.poolFor(key.method_29177()).ifPresent(tableBuilder::method_336));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SafariServerEvents.onPlayerJoin(handler.method_32311()));
        // This event fires for every living entity, so only players are passed on.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof class_3222 player) {
                SafariServerEvents.onPlayerDeath(player);
            }
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                SafariServerEvents.onRegisterCommands(dispatcher));
        // Fabric expects true to let damage through, while onIncomingDamage returns true to cancel
        // it. Hence the negation.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !SafariServerEvents.onIncomingDamage(entity, source));
        // Same inversion: true from onBlockBreak cancels the break, and BEFORE expects false to
        // cancel.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !SafariServerEvents.onBlockBreak(player, state));
        // The block state at the clicked position is passed in, so common code decides by block,
        // not by position. Its boolean picks between the two results.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) ->
                SafariServerEvents.onUseItemOnBlock(player, player.method_5998(hand),
                        level.method_8320(hitResult.method_17777()))
                        ? class_1269.field_5814 : class_1269.field_5811);
        // The stack held in the used hand is returned unchanged in both outcomes. Only the result
        // kind follows onItemUse.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            class_1799 stack = player.method_5998(hand);
            return SafariServerEvents.onItemUse(player, stack)
                    ? class_1271.method_22431(stack)
                    : class_1271.method_22430(stack);
        });
    }
}
