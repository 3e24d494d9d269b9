/*
 * Connects the loader-neutral safari code to Fabric when the mod loads. It first hands the common
 * module a Fabric platform adapter. Each content group then gets a lambda that writes into the
 * matching vanilla registry, so the common classes never touch registries directly. After that it
 * registers the network payload types. Last, it routes Fabric server lifecycle, tick, loot,
 * connection, death, damage, block-break and use events to the static handlers in
 * SafariServerEvents, turning their boolean answers into each Fabric event's cancel convention.
 */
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.BuiltInRegistries;

public class CobblemonSafariFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs before any registration step, so the adapter is in place when the rest of this
        // method executes.
        CobblemonSafari.init(new FabricPlatformAdapter());

        SafariWorldgen.registerDensityFunctionTypes((id, codec) ->
                Registry.register(BuiltInRegistries.DENSITY_FUNCTION_TYPE, id, codec));
        SafariWorldgen.registerStructureTypes((id, type) ->
                Registry.register(BuiltInRegistries.STRUCTURE_TYPE, id, type));

        SafariBlocks.register((id, block) -> Registry.register(BuiltInRegistries.BLOCK, id, block));
        // Takes two callbacks: one builds a BlockEntityType from a constructor function and its
        // block, and the other registers the built type. constructor::apply adapts the function to
        // vanilla's supplier interface, and build(null) means no data-fixer type is attached.
        SafariBlockEntities.register((constructor, block) ->
                BlockEntityType.Builder.of(
                        constructor::apply, block).build(null),
                (id, type) -> Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, type));
        SafariItems.register((id, item) -> Registry.register(BuiltInRegistries.ITEM, id, item));
        SafariEntities.register((id, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type));
        // Registered here directly rather than through a callback; SafariCreativeTab only fills in
        // a Fabric item group builder.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, SafariCreativeTab.ID,
                SafariCreativeTab.build(FabricItemGroup.builder()));
        SafariStatistics.register((id, value) ->
                Registry.register(BuiltInRegistries.CUSTOM_STAT, id, value));
        SafariAdvancements.registerTrigger((id, trigger) ->
                Registry.register(BuiltInRegistries.TRIGGER_TYPES, id, trigger));

        FabricSafariNetworking.registerPayloadTypes();

        ServerLifecycleEvents.SERVER_STARTING.register(SafariServerEvents::onServerStarting);
        ServerLifecycleEvents.SERVER_STARTED.register(SafariServerEvents::onServerStarted);
        // The success flag is ignored, so onDataReload runs after failed reloads as well as
        // successful ones.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                (server, resourceManager, success) -> SafariServerEvents.onDataReload(server));
        ServerTickEvents.END_SERVER_TICK.register(SafariServerEvents::onServerTick);
        // Fires once per loot table as tables load. Only when poolFor returns a value for the
        // table's id is a pool appended; every other table is left unchanged.
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) ->
                TicketLoot.poolFor(key.location()).ifPresent(tableBuilder::withPool));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SafariServerEvents.onPlayerJoin(handler.getPlayer()));
        // AFTER_DEATH fires for every living entity, so only server players are passed on.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity instanceof ServerPlayer player) {
                SafariServerEvents.onPlayerDeath(player);
            }
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                SafariServerEvents.onRegisterCommands(dispatcher));
        // Fabric cancels the damage when this returns false, and onIncomingDamage answers true to
        // block it, hence the negation.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !SafariServerEvents.onIncomingDamage(entity, source));
        // Same inversion: returning false from BEFORE stops the block from breaking.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !SafariServerEvents.onBlockBreak(player, state));
        // FAIL ends the interaction and skips later callbacks and vanilla handling. PASS lets them
        // run as usual.
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) ->
                SafariServerEvents.onUseItemOnBlock(player, player.getItemInHand(hand),
                        level.getBlockState(hitResult.getBlockPos()))
                        ? InteractionResult.FAIL : InteractionResult.PASS);
        // The held stack is returned unchanged in both cases; only the result type tells Fabric
        // whether to stop the use.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            return SafariServerEvents.onItemUse(player, stack)
                    ? InteractionResultHolder.fail(stack)
                    : InteractionResultHolder.pass(stack);
        });
    }
}
