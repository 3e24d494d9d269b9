// Stand-in for Minecraft's InvertedLootItemCondition.
package net.minecraft.world.level.storage.loot.predicates;

public class InvertedLootItemCondition {
}
