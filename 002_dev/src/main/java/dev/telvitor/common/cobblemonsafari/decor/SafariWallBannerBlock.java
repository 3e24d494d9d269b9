package dev.telvitor.common.cobblemonsafari.decor;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * La bannière du Safari accrochée au mur. {@link #FACING} est le côté vers
 * lequel le motif regarde ; le mur est derrière.
 */
public class SafariWallBannerBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<SafariWallBannerBlock> CODEC = simpleCodec(SafariWallBannerBlock::new);

    /** La barre et le haut du tissu, contre le mur nord, en pixels. */
    private static final double[][] NORTH_BOXES = {{0, 0, 14, 16, 12.5, 16}};

    /** Les formes par orientation ; le mur d'une bannière tournée vers le nord est en z = 16, chaque quart de tour le suit. */
    private static final Map<Direction, VoxelShape> SHAPES = DecorShapes.byFacing(NORTH_BOXES);

    public SafariWallBannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<SafariWallBannerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Accrochée au premier mur solide dans l'ordre où le joueur regarde ;
     * {@code null} s'il n'y en a aucun.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        for (Direction looking : ctx.getNearestLookingDirections()) {
            if (looking.getAxis().isHorizontal()) {
                // The banner faces back toward the player, away from the wall it hangs on.
                BlockState state = this.defaultBlockState().setValue(FACING, looking.getOpposite());
                if (state.canSurvive(ctx.getLevel(), ctx.getClickedPos())) {
                    return state;
                }
            }
        }
        return null;
    }

    /** Le mur, derrière la bannière, doit être solide. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return level.getBlockState(pos.relative(state.getValue(FACING).getOpposite())).isSolid();
    }

    /** Sans son mur, la bannière tombe. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return direction == state.getValue(FACING).getOpposite() && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState()
            : super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return SafariBannerBlock.openDesigns(stack, level, pos, player, hand);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SafariBannerBlockEntity(pos, state);
    }
}
