// Stand-in for Minecraft's VineBlock: a vine on the faces of the blocks around it, which loses a face whose support is gone and is air once none is left.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = Map.of(Direction.UP, BooleanProperty.create("up"),
            Direction.NORTH, BooleanProperty.create("north"), Direction.EAST, BooleanProperty.create("east"),
            Direction.SOUTH, BooleanProperty.create("south"), Direction.WEST, BooleanProperty.create("west"));

    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (BooleanProperty face : FACES.values()) state = state.setValue(face, false);
        registerDefaultState(state);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        FACES.values().forEach(builder::add);
    }

    /** Placed on every face that has a solid block beside it. */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Map.Entry<Direction, BooleanProperty> face : FACES.entrySet()) {
            BlockPos beside = context.getClickedPos().relative(face.getKey());
            state = state.setValue(face.getValue(), context.getLevel().getBlockState(beside).blocksMotion());
        }
        return state;
    }

    /** A side face stays while its block stands or the vine above hangs on the same side; the top face while the block above stands. */
    @Override protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos,
            BlockPos neighbourPos) {
        BooleanProperty face = FACES.get(direction);
        if (face == null || !state.getValue(face) || neighbour.blocksMotion()) return state;
        BlockState above = level.getBlockState(pos.above());
        if (direction != Direction.UP && above.getBlock() instanceof VineBlock && above.getValue(face)) return state;
        BlockState left = state.setValue(face, false);
        return FACES.values().stream().anyMatch(left::getValue) ? left : Blocks.AIR.defaultBlockState();
    }
}
