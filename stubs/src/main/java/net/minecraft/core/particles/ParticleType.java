// Stand-in for Minecraft's ParticleType: a particle kind by id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    private final ResourceLocation id;

    public ParticleType(ResourceLocation id) { this.id = id; }

    public ResourceLocation id() { return id; }

    @Override public String toString() { return id.toString(); }
}
