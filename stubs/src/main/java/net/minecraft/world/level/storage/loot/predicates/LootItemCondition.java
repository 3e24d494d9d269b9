// Stand-in for Minecraft's LootItemCondition: a test a pool's roll must pass.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /** Makes the condition. */
    interface Builder {
        LootItemCondition build();
    }
}
