/*
 * Defines one advancement criterion trigger whose instances name an event string and an optional
 * integer range. Callers pass an event name and value to `trigger`. Each instance held by that
 * player is then tested against them, and the matching ones are satisfied. The codec reads an
 * optional player predicate, a required `event` field and a `value` range that defaults to any.
 */
package dev.telvitor.common.cobblemonsafari.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.MinMaxBounds;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * One trigger, carrying its own discriminator: the "event" name and an optional "value" range.
 */
public final class SafariTrigger extends SimpleCriterionTrigger<SafariTrigger.Instance> {

    /**
     * When `value` is absent it defaults to `ANY`, so the value 1 sent by plain events matches.
     */
    private static final Codec<Instance> CODEC = RecordCodecBuilder.create(builder -> builder.group(
            EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(Instance::player),
            Codec.STRING.fieldOf("event").forGetter(Instance::event),
            MinMaxBounds.Ints.CODEC.optionalFieldOf("value", MinMaxBounds.Ints.ANY).forGetter(Instance::value)
    ).apply(builder, Instance::new));

    @Override
    public Codec<Instance> codec() {
        return CODEC;
    }

    public void trigger(ServerPlayer player, String event, int value) {
        // An instance matches only when its event name is equal and the value falls inside its
        // bounds. For example, `hunt_catches` with `min` 10 matches a value of 12 but not 9.
        trigger(player, instance -> instance.event.equals(event) && instance.value.matches(value));
    }

    /**
     * The fields follow the codec's order, which `Instance::new` depends on.
     */
    public record Instance(Optional<ContextAwarePredicate> player, String event,
                           MinMaxBounds.Ints value) implements SimpleCriterionTrigger.SimpleInstance {
    }
}
