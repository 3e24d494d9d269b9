package dev.telvitor.common.cobblemonsafari.block;

import com.mojang.serialization.MapCodec;

import dev.telvitor.common.cobblemonsafari.gate.SafariGate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The pane of a Safari Gate. A player who stands in it long enough is handed to
 * {@link SafariGate#onPortalCompleted}, which enters them into the safari; the gate itself never
 * changes anyone's dimension. Every pane block carries a {@link SafariGateBlockEntity}, whose
 * corner keeps the gate's residents.
 */
public class SafariGateBlock extends Block implements Portal, EntityBlock {

    public static final MapCodec<SafariGateBlock> CODEC = simpleCodec(SafariGateBlock::new);

    /** The horizontal axis the pane runs along, as for a nether portal. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /** Ticks a player stands in the pane before entering; players who can't be hurt go at once. */
    private static final int ENTRY_DELAY_TICKS = 40;

    /** The pane is 4 pixels thick, centred in the block. */
    private static final VoxelShape X_AXIS_SHAPE = Block.box(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
    private static final VoxelShape Z_AXIS_SHAPE = Block.box(6.0, 0.0, 0.0, 10.0, 16.0, 16.0);

    public SafariGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<SafariGateBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The pane runs across the placer's view, so they face it: looking north gives a pane along
        // X.
        return this.defaultBlockState().setValue(AXIS, ctx.getHorizontalDirection().getClockWise().getAxis());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AXIS) == Direction.Axis.X ? X_AXIS_SHAPE : Z_AXIS_SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only players go through. This also runs on the client, whose portal process picks the
        // gate's overlay.
        if (entity instanceof Player && entity.canUsePortal(false)) {
            entity.setAsInsidePortal(this, pos);
        }
    }

    @Override
    public int getPortalTransitionTime(ServerLevel level, Entity entity) {
        return entity instanceof Player player && player.getAbilities().invulnerable ? 1 : ENTRY_DELAY_TICKS;
    }

    /**
     * The entry is done here by {@link SafariGate#onPortalCompleted}, which teleports the player
     * itself or puts them back in the pane; the game is given no destination of its own.
     */
    @Nullable
    @Override
    public DimensionTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        if (entity instanceof ServerPlayer player) {
            SafariGate.onPortalCompleted(player, level.getBlockState(pos), pos);
        }
        return null;
    }

    @Override
    public Portal.Transition getLocalTransition() {
        // The screen swirls while the player waits in the pane, as in a nether portal.
        return Portal.Transition.CONFUSION;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SafariGateBlockEntity(pos, state);
    }

    /**
     * Only the server ticks a gate; the client has nothing to keep.
     */
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        if (level.isClientSide() || type != SafariBlockEntities.safariGate()) {
            return null;
        }
        // The type check above makes the cast hold: every entity this ticker sees is a gate.
        return (BlockEntityTicker<T>) (BlockEntityTicker<SafariGateBlockEntity>) SafariGateBlockEntity::serverTick;
    }
}
