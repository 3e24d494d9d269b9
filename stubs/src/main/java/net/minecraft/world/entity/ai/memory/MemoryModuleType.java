// Stand-in for Minecraft's MemoryModuleType: a kind of thing a brain remembers.
package net.minecraft.world.entity.ai.memory;

public record MemoryModuleType<U>(String name) {
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");
}
