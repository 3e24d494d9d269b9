// Stand-in for Minecraft's Vec3: a double x, y, z vector.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(Vec3i pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5); }

    public static Vec3 atBottomCenterOf(Vec3i pos) { return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5); }

    /** The unit look vector for a pitch (x rotation) and yaw (y rotation), in degrees. */
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        // This uses exact double trigonometry, while Minecraft reads float sine tables, so results
        // can differ in the low digits.
        double yaw = Math.toRadians(-yRot) - Math.PI, pitch = Math.toRadians(-xRot);
        double horizontal = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public double x() { return x; }

    public double y() { return y; }

    public double z() { return z; }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 add(Vec3 other) { return add(other.x, other.y, other.z); }

    public Vec3 subtract(Vec3 other) { return add(-other.x, -other.y, -other.z); }

    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

    public double dot(Vec3 other) { return x * other.x + y * other.y + z * other.z; }

    public Vec3 lerp(Vec3 to, double delta) { return new Vec3(x + (to.x - x) * delta, y + (to.y - y) * delta, z + (to.z - z) * delta); }

    /** Turned about the vertical axis by the angle in radians. */
    public Vec3 yRot(float angle) {
        // This uses exact double cosine and sine, while Minecraft takes float values from its sine
        // table.
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return new Vec3(x * cos + z * sin, y, z * cos - x * sin);
    }

    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }

    public Vec3 scale(double factor) { return new Vec3(x * factor, y * factor, z * factor); }

    public double length() { return Math.sqrt(lengthSqr()); }

    public double lengthSqr() { return x * x + y * y + z * z; }

    public Vec3 normalize() {
        double length = length();
        return length < 1.0E-4 ? ZERO : new Vec3(x / length, y / length, z / length);
    }

    public double distanceToSqr(Vec3 other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = ox - x, dy = oy - y, dz = oz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
