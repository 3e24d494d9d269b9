// Stand-in for Minecraft's NoneFeatureConfiguration: the settings of a feature that has none.
package net.minecraft.world.level.levelgen.feature.configurations;

public final class NoneFeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();

    private NoneFeatureConfiguration() {}
}
