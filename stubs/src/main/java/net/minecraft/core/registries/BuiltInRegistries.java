// Stand-in for Minecraft's built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInRegistries {
    public static final Registry<ResourceLocation> CUSTOM_STAT = new Registry<>(ResourceLocation.withDefaultNamespace("custom_stat"));

    private BuiltInRegistries() {}
}
