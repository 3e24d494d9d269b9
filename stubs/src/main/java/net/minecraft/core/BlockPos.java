// Stand-in for Minecraft's BlockPos (and MutableBlockPos): a block's integer position.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Holds int block coordinates and packs them into a long: x in the top 26 bits, z in the next 26
 * and y in the low 12, each sign-extended back when unpacked.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

    public static BlockPos containing(Position position) { return containing(position.x(), position.y(), position.z()); }

    /** Packs the position as Minecraft does: 26 bits x, 26 bits z, 12 bits y. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & (1L << XZ_BITS) - 1) << (XZ_BITS + Y_BITS) | ((long) z & (1L << XZ_BITS) - 1) << Y_BITS | (long) y & (1L << Y_BITS) - 1;
    }

    public static BlockPos of(long packed) { return new BlockPos(getX(packed), getY(packed), getZ(packed)); }

    public long asLong() { return asLong(getX(), getY(), getZ()); }

    public static int getX(long packed) { return (int) (packed >> (XZ_BITS + Y_BITS)); }

    public static int getY(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }

    public static int getZ(long packed) { return (int) (packed << XZ_BITS >> (XZ_BITS + Y_BITS)); }

    public static long offset(long packed, int dx, int dy, int dz) { return asLong(getX(packed) + dx, getY(packed) + dy, getZ(packed) + dz); }

    public static long offset(long packed, Direction direction) {
        return offset(packed, direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }

    public BlockPos above() { return relative(Direction.UP, 1); }

    public BlockPos above(int n) { return relative(Direction.UP, n); }

    public BlockPos below() { return relative(Direction.DOWN, 1); }

    public BlockPos below(int n) { return relative(Direction.DOWN, n); }

    public BlockPos relative(Direction direction) { return relative(direction, 1); }

    public BlockPos relative(Direction direction, int n) {
        return offset(direction.getStepX() * n, direction.getStepY() * n, direction.getStepZ() * n);
    }

    public BlockPos atY(int y) { return new BlockPos(getX(), y, getZ()); }

    public BlockPos immutable() { return this; }

    public MutableBlockPos mutable() { return new MutableBlockPos(getX(), getY(), getZ()); }

    public double distSqr(Vec3i other) {
        double dx = getX() - other.getX(), dy = getY() - other.getY(), dz = getZ() - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getCenter() { return Vec3.atCenterOf(this); }

    /** Every position of the box between the two corners, inclusive. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int minX = Math.min(a.getX(), b.getX()), minY = Math.min(a.getY(), b.getY()), minZ = Math.min(a.getZ(), b.getZ());
        int maxX = Math.max(a.getX(), b.getX()), maxY = Math.max(a.getY(), b.getY()), maxZ = Math.max(a.getZ(), b.getZ());
        java.util.List<BlockPos> all = new java.util.ArrayList<>();
        // Builds a full list of new positions, x fastest, then z, then y; Minecraft's version
        // instead yields one reused mutable position lazily, x fastest, then y, then z.
        for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) all.add(new BlockPos(x, y, z));
        return all;
    }

    /** A position that can be moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(Vec3i pos) { return set(pos.getX(), pos.getY(), pos.getZ()); }

        public MutableBlockPos set(long packed) { return set(getX(packed), getY(packed), getZ(packed)); }

        public MutableBlockPos setWithOffset(Vec3i pos, int dx, int dy, int dz) { return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz); }

        public MutableBlockPos setWithOffset(Vec3i pos, Direction direction) {
            return setWithOffset(pos, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }

        public MutableBlockPos move(Direction direction) { return move(direction, 1); }

        public MutableBlockPos move(Direction direction, int n) {
            return set(x + direction.getStepX() * n, y + direction.getStepY() * n, z + direction.getStepZ() * n);
        }

        public MutableBlockPos move(int dx, int dy, int dz) { return set(x + dx, y + dy, z + dz); }

        public MutableBlockPos setY(int y) {
            this.y = y;
            return this;
        }

        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
