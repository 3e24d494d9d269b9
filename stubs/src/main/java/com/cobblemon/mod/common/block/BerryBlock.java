// Stand-in for the Pokémon mod's BerryBlock: a berry tree, its berries picked by clicking once ripe.
package com.cobblemon.mod.common.block;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BerryBlock extends Block {
    public static final int MAX_AGE = 5;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);
    private final Item berry;

    /** The stand-in grows no trees, so its berry trees are placed ripe. */
    public BerryBlock(BlockBehaviour.Properties properties, Item berry) {
        super(properties);
        this.berry = berry;
        registerDefaultState(stateDefinition.any().setValue(AGE, MAX_AGE));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    /** A ripe tree used gives the player its berries and grows them again from age 3; the harvest is told. */
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(AGE) != MAX_AGE) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        level.setBlock(pos, state.setValue(AGE, 3), 3);
        ItemStack berries = new ItemStack(berry, 2);
        if (!player.getInventory().add(berries.copy())) player.drop(berries.copy(), false);
        if (player instanceof ServerPlayer serverPlayer) CobblemonEvents.BERRY_HARVEST.post(new BerryHarvestEvent(serverPlayer, List.of(berries)));
        return InteractionResult.CONSUME;
    }
}
