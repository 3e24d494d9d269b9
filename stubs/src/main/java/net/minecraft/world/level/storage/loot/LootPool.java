// Stand-in for Minecraft's LootPool.
package net.minecraft.world.level.storage.loot;

public class LootPool {
}
