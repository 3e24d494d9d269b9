package dev.telvitor.common.cobblemonsafari.decor;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Le portemanteau : un pied, un mât et deux patères, tourné vers le joueur. */
public class CoatRackBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<CoatRackBlock> CODEC = simpleCodec(CoatRackBlock::new);

    /**
     * Les boîtes du portemanteau tourné vers le nord, en pixels : le pied,
     * le mât, la patère avant (plus haute) et la patère arrière.
     */
    private static final double[][] NORTH_BOXES = {
        {4, 0, 4, 12, 1, 12},
        {7, 1, 7, 9, 16, 9},
        {7, 13, 3, 9, 14, 7},
        {7, 11, 9, 9, 12, 13},
    };

    /** Les formes par orientation. */
    private static final Map<Direction, VoxelShape> SHAPES = DecorShapes.byFacing(NORTH_BOXES);

    public CoatRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<CoatRackBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** La patère avant regarde celui qui pose le portemanteau. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return this.defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }
}
