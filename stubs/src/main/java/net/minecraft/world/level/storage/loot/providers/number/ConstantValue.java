// Stand-in for Minecraft's ConstantValue.
package net.minecraft.world.level.storage.loot.providers.number;

public record ConstantValue(float value) {
}
