// Stand-in for the Pokémon mod's ApricornBlock: an apricorn tree's fruit, picked by clicking or knocked off by a punch once ripe.
package com.cobblemon.mod.common.block;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class ApricornBlock extends Block {
    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);
    private final Item apricorn;

    /** The stand-in grows no trees, so its apricorns are placed ripe. */
    public ApricornBlock(BlockBehaviour.Properties properties, Item apricorn) {
        super(properties);
        this.apricorn = apricorn;
        registerDefaultState(stateDefinition.any().setValue(AGE, MAX_AGE));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    /** A ripe apricorn punched falls to the player: it goes back to age 0 and the harvest is told. */
    @Override protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        if (level.isClientSide() || state.getValue(AGE) != MAX_AGE) return;
        level.setBlock(pos, state.setValue(AGE, 0), 3);
        if (!player.getInventory().add(new ItemStack(apricorn))) player.drop(new ItemStack(apricorn), false);
        if (player instanceof ServerPlayer serverPlayer) CobblemonEvents.APRICORN_HARVESTED.post(new ApricornHarvestEvent(serverPlayer));
    }
}
