// Stand-in for Minecraft's LootItem.
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
