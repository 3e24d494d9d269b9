// Stand-in for Minecraft's EntityPredicate: its advancement codec reads a player condition and keeps none of it.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class EntityPredicate {
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = new Codec<>() {
        @Override public <T> DataResult<ContextAwarePredicate> parse(DynamicOps<T> ops, T input) { return DataResult.success(new ContextAwarePredicate()); }

        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ContextAwarePredicate value) { return DataResult.success(ops.empty()); }
    };

    private EntityPredicate() {}
}
