// Stand-in for Minecraft's Brain: the memories an entity's AI registered, with their values.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    public Brain(Iterable<MemoryModuleType<?>> registered) { registered.forEach(type -> memories.put(type, Optional.empty())); }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<?> value = memories.get(type);
        if (value == null) return false;
        return switch (status) {
            case REGISTERED -> true;
            case VALUE_PRESENT -> value.isPresent();
            case VALUE_ABSENT -> value.isEmpty();
        };
    }

    /** Sets a registered memory; memories the brain did not register are ignored, as in the game. */
    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (memories.containsKey(type)) memories.put(type, Optional.ofNullable(value));
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<?> value = memories.get(type);
        return value == null ? Optional.empty() : (Optional<U>) value;
    }
}
