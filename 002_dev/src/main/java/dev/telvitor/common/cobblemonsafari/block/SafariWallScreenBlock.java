package dev.telvitor.common.cobblemonsafari.block;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A wall-mounted screen panel. Tilting rocks the panel about a pivot at its horizontal
 * midline: the top edge leans out or in toward the wall. Tilt, facing and shown content
 * are block states. Placing one beside an existing screen with the same facing adopts
 * that neighbour's tilt and content. An empty main hand opens the settings menu.
 */
public class SafariWallScreenBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<SafariWallScreenBlock> CODEC = simpleCodec(SafariWallScreenBlock::new);

    /** Degrees of tilt per state step. */
    public static final int TILT_STEP_DEGREES = 5;

    /** Steps from vertical in either direction: up to 30° either way. */
    public static final int MAX_TILT_STEPS = 6;

    /**
     * TILT holds only the magnitude and UPWARD holds the sign. At tilt 0 both UPWARD values mean
     * upright; withSignedTilt always writes false there.
     */
    public static final IntegerProperty TILT = IntegerProperty.create("tilt", 0, MAX_TILT_STEPS);
    /** True when the top edge leans in toward the wall instead of out. */
    public static final BooleanProperty UPWARD = BooleanProperty.create("upward");
    public static final EnumProperty<WallScreenContent> CONTENT =
            EnumProperty.create("content", WallScreenContent.class);

    /** Panel extents in pixels. */
    public static final float PANEL_HEIGHT_PIXELS = 14.0F;
    public static final float PANEL_THICKNESS_PIXELS = 2.0F;
    /** Midline of the panel, and how far out the pivot sits from the wall. */
    public static final float PIVOT_HEIGHT_PIXELS = 8.0F;
    public static final float PIVOT_DEPTH_PIXELS = 5.0F;

    /**
     * Several stacked boxes follow a tilted panel much more closely than one bounding box would.
     */
    private static final int HITBOX_SLICES = 4;
    private static final double FULL = 16.0;

    /** Shapes per facing and signed tilt, indexed from -MAX..+MAX. */
    private static final Map<Direction, VoxelShape[]> SHAPES = buildShapes();

    public SafariWallScreenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(TILT, 0)
                .setValue(UPWARD, false)
                .setValue(CONTENT, WallScreenContent.FEATURED));
    }

    @Override
    protected MapCodec<SafariWallScreenBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TILT, UPWARD, CONTENT);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Facing is opposite to the player's look, so the panel faces whoever placed it.
        Direction facing = ctx.getHorizontalDirection().getOpposite();
        Direction right = WallScreenLayout.rightOf(facing);
        BlockState placed = this.defaultBlockState().setValue(FACING, facing);
        // Adopt the angle and content of a same-faced screen beside this spot
        // (either along-wall side); otherwise stand upright.
        for (Direction side : new Direction[] {right.getOpposite(), right}) {
            BlockState neighbour = ctx.getLevel().getBlockState(ctx.getClickedPos().relative(side));
            if (neighbour.getBlock() instanceof SafariWallScreenBlock
                    && neighbour.getValue(FACING) == facing) {
                return withSignedTilt(placed, signedTilt(neighbour))
                        .setValue(CONTENT, neighbour.getValue(CONTENT));
            }
        }
        return placed;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.getValue(FACING);
        // A signed tilt of -6..6 maps to index 0..12. UPWARD with TILT 3 gives -3, which is index
        // 3.
        return SHAPES.get(facing)[signedTilt(state) + MAX_TILT_STEPS];
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty main hand opens the settings menu; anything else falls through.
        if (hand == InteractionHand.MAIN_HAND && stack.isEmpty()) {
            if (player instanceof ServerPlayer serverPlayer) {
                WallScreenSettings.open(serverPlayer, pos, state);
            }
            // The click is consumed on both sides, but the menu opens only on the server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SafariWallScreenBlockEntity(pos, state);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("block.cobblemon_safari.safari_wall_screen.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Signed tilt angle in degrees: negative tips the top toward the wall. */
    public static float tiltDegrees(int tiltSteps) {
        // For example, -3 steps gives -15°.
        return tiltSteps * (float) TILT_STEP_DEGREES;
    }

    /** The state's tilt as signed steps, negative meaning tipped up (toward the wall). */
    public static int signedTilt(BlockState state) {
        int steps = state.getValue(TILT);
        return state.getValue(UPWARD) ? -steps : steps;
    }

    /** Builds a state at the given signed tilt (clamped to the allowed range). */
    public static BlockState withSignedTilt(BlockState state, int signedSteps) {
        // Out-of-range input is clamped. A signed -9 becomes -6, stored as TILT 6 with UPWARD
        // true.
        int clamped = Math.max(-MAX_TILT_STEPS, Math.min(MAX_TILT_STEPS, signedSteps));
        return state.setValue(TILT, Math.abs(clamped)).setValue(UPWARD, clamped < 0);
    }

    private static Map<Direction, VoxelShape[]> buildShapes() {
        Map<Direction, VoxelShape[]> shapes = new EnumMap<>(Direction.class);
        // Only horizontal facings are built; FACING never holds UP or DOWN, so getShape always
        // finds an entry.
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            VoxelShape[] byTilt = new VoxelShape[MAX_TILT_STEPS * 2 + 1];
            for (int tilt = -MAX_TILT_STEPS; tilt <= MAX_TILT_STEPS; tilt++) {
                double angle = Math.toRadians(tiltDegrees(tilt));
                double sin = Math.sin(angle);
                double cos = Math.cos(angle);
                // Rotate the four corners of each stacked hitbox slice about the
                // pivot and cover them with an axis-aligned box.
                VoxelShape combined = null;
                double sliceHeight = PANEL_HEIGHT_PIXELS / HITBOX_SLICES;
                for (int slice = 0; slice < HITBOX_SLICES; slice++) {
                    // Y is measured from the pivot midline, so the panel spans -7 to +7 and each
                    // slice is 3.5 px.
                    double yLow = -PANEL_HEIGHT_PIXELS / 2 + slice * sliceHeight;
                    double yHigh = yLow + sliceHeight;
                    double minY = Double.MAX_VALUE;
                    double maxY = -Double.MAX_VALUE;
                    double minDepth = Double.MAX_VALUE;
                    double maxDepth = -Double.MAX_VALUE;
                    for (double y : new double[] {yLow, yHigh}) {
                        for (double depth : new double[] {0.0, PANEL_THICKNESS_PIXELS}) {
                            // At +6 steps (30°), the top front corner y=7, depth 0 moves to y≈6.06
                            // and depth 3.5. That puts it 8.5 px out from the wall, so positive
                            // tilt leans the top outward.
                            double rotatedY = y * cos - depth * sin;
                            double rotatedDepth = y * sin + depth * cos;
                            minY = Math.min(minY, rotatedY);
                            maxY = Math.max(maxY, rotatedY);
                            minDepth = Math.min(minDepth, rotatedDepth);
                            maxDepth = Math.max(maxDepth, rotatedDepth);
                        }
                    }
                    // The clamp keeps every box inside the block's 0..16 range; any part outside
                    // it is cut off.
                    VoxelShape sliceBox = box(facing,
                            clamp(FULL / 2 + minY), clamp(FULL / 2 + maxY),
                            clamp(PIVOT_DEPTH_PIXELS + minDepth), clamp(PIVOT_DEPTH_PIXELS + maxDepth));
                    combined = combined == null ? sliceBox : Shapes.or(combined, sliceBox);
                }
                // Merges the overlapping slices into a simpler shape.
                byTilt[tilt + MAX_TILT_STEPS] = combined.optimize();
            }
            shapes.put(facing, byTilt);
        }
        return shapes;
    }

    private static double clamp(double pixels) {
        return Math.max(0.0, Math.min(FULL, pixels));
    }

    /** A box spanning the full block horizontally, depth-positioned against the facing wall. */
    private static VoxelShape box(Direction facing, double y0, double y1, double depth0, double depth1) {
        // Depth is measured from the block side opposite the facing, where the wall is. For NORTH
        // that is z=16, so depth d becomes z = 16 - d.
        return switch (facing) {
            case SOUTH -> Block.box(0, y0, depth0, FULL, y1, depth1);
            case EAST -> Block.box(depth0, y0, 0, depth1, y1, FULL);
            case WEST -> Block.box(FULL - depth1, y0, 0, FULL - depth0, y1, FULL);
            default -> Block.box(0, y0, FULL - depth1, FULL, y1, FULL - depth0);
        };
    }
}
