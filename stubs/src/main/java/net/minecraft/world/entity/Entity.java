// Stand-in for Minecraft's Entity: an id and a name.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Entity {
    protected UUID uuid = UUID.randomUUID();

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Component getName() { return Component.literal(getClass().getSimpleName()); }
}
