// Stand-in for Minecraft's BucketItem: a bucket, empty or holding a fluid, which it pours where the player looks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * A full bucket pours its fluid's source block next to the block the player looks at, within reach (4.5 blocks),
     * and is empty after it (unless in creative mode); an empty bucket picks nothing up here.
     */
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        float pitch = player.getXRot() * (float) Math.PI / 180F, yaw = -player.getYRot() * (float) Math.PI / 180F;
        Vec3 view = new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(view.scale(4.5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null));
        if (content == Fluids.EMPTY || hit.getType() != HitResult.Type.BLOCK) return InteractionResultHolder.pass(stack);
        BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
        if (!level.getBlockState(pos).isAir()) return InteractionResultHolder.fail(stack);
        level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
        return InteractionResultHolder.sidedSuccess(player.isCreative() ? stack : new ItemStack(Items.BUCKET), level.isClientSide());
    }
}
