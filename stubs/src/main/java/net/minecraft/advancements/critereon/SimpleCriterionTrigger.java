// Stand-in for Minecraft's SimpleCriterionTrigger: grants the criteria (of this trigger) whose conditions match.
package net.minecraft.advancements.critereon;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (AdvancementHolder holder : player.getServer().getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, Criterion<?>> criterion : holder.value().criteria().entrySet()) {
                // The instance's player() condition is never checked here, unlike Minecraft, which
                // tests it before the trigger's own conditions.
                if (criterion.getValue().trigger() == this && test.test((T) criterion.getValue().triggerInstance())) {
                    player.getAdvancements().award(holder, criterion.getKey());
                }
            }
        }
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
