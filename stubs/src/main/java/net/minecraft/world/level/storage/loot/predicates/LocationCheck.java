// Stand-in for Minecraft's LocationCheck: passes when the roll's origin matches the location predicate.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.advancements.critereon.LocationPredicate;
import net.minecraft.world.level.storage.loot.LootContext;

public record LocationCheck(LocationPredicate predicate) implements LootItemCondition {
    /**
     * Unlike Minecraft's, this check adds no block offset to the origin.
     */
    public static LootItemCondition.Builder checkLocation(LocationPredicate.Builder predicate) { return () -> new LocationCheck(predicate.build()); }

    @Override public boolean test(LootContext context) {
        return context.getOrigin() != null
                && predicate.matches(context.getLevel(), context.getOrigin().x, context.getOrigin().y, context.getOrigin().z);
    }
}
