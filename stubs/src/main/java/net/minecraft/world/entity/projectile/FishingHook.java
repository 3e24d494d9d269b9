// Stand-in for Minecraft's FishingHook: a bobber cast by a player.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.player.Player;

public class FishingHook extends Projectile {
    public Player getPlayerOwner() { return getOwner() instanceof Player p ? p : null; }
}
