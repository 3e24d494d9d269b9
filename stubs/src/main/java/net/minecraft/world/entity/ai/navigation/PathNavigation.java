// Stand-in for Minecraft's PathNavigation: there is no path finding here, so a move arrives at once.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    private final Mob mob;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speed) {
        mob.teleportTo(x, y, z);
        return true;
    }
}
