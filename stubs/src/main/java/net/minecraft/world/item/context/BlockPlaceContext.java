// Stand-in for Minecraft's BlockPlaceContext: where and how a block is being placed.
package net.minecraft.world.item.context;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), null);
        this.source = context;
    }

    private final UseOnContext source;

    /** The block the placed block goes to: beside the clicked face. */
    @Override public BlockPos getClickedPos() { return source.getClickedPos().relative(source.getClickedFace()); }

    @Override public Direction getClickedFace() { return source.getClickedFace(); }

    /** Directions ordered by how closely the player looks along them. */
    public Direction[] getNearestLookingDirections() {
        Vec3 look = getPlayer() == null ? new Vec3(0, 0, 1) : Vec3.directionFromRotation(getPlayer().getXRot(), getPlayer().getYRot());
        List<Direction> all = new ArrayList<>(List.of(Direction.values()));
        all.sort(Comparator.comparingDouble(d -> -(d.getStepX() * look.x + d.getStepY() * look.y + d.getStepZ() * look.z)));
        return all.toArray(new Direction[0]);
    }
}
