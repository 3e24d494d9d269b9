/*
 * Defines a standing Safari banner whose 16-step rotation is set at placement to face the placer,
 * which stays only on a solid block and turns to air once that support goes. Its design lives in a
 * SafariBannerBlockEntity. An empty main hand opens the design chooser through openDesigns, a
 * helper SafariWallBannerBlock also calls so both banners react alike.
 */
package dev.telvitor.common.cobblemonsafari.decor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * La bannière du Safari posée au sol, tournée par seizièmes de tour. Une
 * main vide ouvre le choix du motif.
 */
public class SafariBannerBlock extends Block implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, which matches the single-argument
     * constructor below.
     */
    public static final MapCodec<SafariBannerBlock> CODEC = simpleCodec(SafariBannerBlock::new);

    /** L'orientation, de 0 à 15, comme celle d'une bannière ordinaire. */
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;

    /** Le poteau, seule partie qui se vise. */
    private static final VoxelShape SHAPE = Block.box(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);

    public SafariBannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Rotation 0 is only the registered default; getStateForPlacement replaces it for every
        // banner a player places.
        this.registerDefaultState(this.stateDefinition.any().setValue(ROTATION, 0));
    }

    @Override
    protected MapCodec<SafariBannerBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // ROTATION must be added here, because setValue on a property missing from the state
        // definition throws, and the constructor sets it.
        builder.add(ROTATION);
    }

    /** Le motif fait face à celui qui pose la bannière. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The player's yaw plus 180 degrees points back at them, and convertToSegment turns
        // degrees into a 0 to 15 step: a yaw of 90 gives 270, which is step 12, while a yaw of 170
        // gives 350, which rounds to 16 and wraps to 0.
        return this.defaultBlockState()
            .setValue(ROTATION, RotationSegment.convertToSegment(ctx.getRotation() + 180.0F));
    }

    /** Posée seulement sur un bloc solide. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly below counts, so a banner cannot hang from a ceiling or cling to
        // a side.
        return level.getBlockState(pos.below()).isSolid();
    }

    /** Sans appui, la bannière tombe. */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change coming from below is checked; changes on any other side go to the default
        // handling.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState()
            : super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The post is a square centred in the block, so one shape fits all 16 rotations and none
        // needs turning.
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Goes through the shared helper so floor and wall banners open the designs the same way.
        return openDesigns(stack, level, pos, player, hand);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Floor and wall banners both create this same entity type, which holds the chosen design.
        return new SafariBannerBlockEntity(pos, state);
    }

    /**
     * Une main principale vide ouvre le choix du motif, sur le serveur
     * seulement ; toute autre main laisse faire l'interaction ordinaire.
     */
    static ItemInteractionResult openDesigns(ItemStack stack, Level level, BlockPos pos, Player player,
                                             InteractionHand hand) {
        // An off-hand use or a held item falls through, so the item can still be used or placed
        // against the banner.
        if (hand != InteractionHand.MAIN_HAND || !stack.isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // On the client the player is not a ServerPlayer, so the chooser is opened only by the
        // server.
        if (player instanceof ServerPlayer serverPlayer) {
            BannerDesigns.open(serverPlayer, pos);
        }
        // The client gets SUCCESS and swings the arm, while the server gets CONSUME.
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }
}
