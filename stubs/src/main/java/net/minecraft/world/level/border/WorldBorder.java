// Stand-in for Minecraft's WorldBorder: a square border's centre, size and warning distance.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;
    private int warningBlocks = 5;

    public double getCenterX() { return centerX; }

    public double getCenterZ() { return centerZ; }

    public double getSize() { return size; }

    public int getWarningBlocks() { return warningBlocks; }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /**
     * Stores the size only; Minecraft also notifies border listeners.
     */
    public void setSize(double size) { this.size = size; }

    public void setWarningBlocks(int blocks) { this.warningBlocks = blocks; }
}
