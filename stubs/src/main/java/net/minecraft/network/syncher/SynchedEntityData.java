// Stand-in for Minecraft's SynchedEntityData: an entity's values kept in step with clients, by accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) { this.values = values; }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Unknown synced data " + accessor);
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Unknown synced data " + accessor);
        // Only stores the value; Minecraft also marks it dirty and notifies the entity.
        values.put(accessor, value);
    }

    public static class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(Object entity) {}

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            // A duplicate accessor overwrites here; Minecraft throws.
            values.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(values); }
    }
}
