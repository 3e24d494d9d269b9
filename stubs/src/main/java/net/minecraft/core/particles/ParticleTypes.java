// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mods show.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /**
     * Unlike Minecraft, this stub puts none of these particle types in a registry.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(ResourceLocation.withDefaultNamespace("block"));
    public static final SimpleParticleType BUBBLE = simple("bubble");
    public static final SimpleParticleType GUST = simple("gust");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType SMALL_GUST = simple("small_gust");
    public static final SimpleParticleType SPLASH = simple("splash");

    private ParticleTypes() {}

    private static SimpleParticleType simple(String path) { return new SimpleParticleType(ResourceLocation.withDefaultNamespace(path)); }
}
