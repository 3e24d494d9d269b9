// Stand-in for Minecraft's LocationCheck.
package net.minecraft.world.level.storage.loot.predicates;

public class LocationCheck {
}
