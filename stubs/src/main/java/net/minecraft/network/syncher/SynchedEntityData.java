// Stand-in for Minecraft's SynchedEntityData: entity values kept in step with clients (none are defined here).
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    public static class Builder {
        private final Entity entity;

        public Builder(Entity entity) { this.entity = entity; }

        public SynchedEntityData build() { return new SynchedEntityData(); }
    }
}
