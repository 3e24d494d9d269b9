// Stand-in for Minecraft's Biome: its climate (temperature, whether it rains or snows) and its placed features.
package net.minecraft.world.level.biome;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.Music;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final BiomeGenerationSettings generationSettings;

    public Biome(boolean hasPrecipitation, float temperature, BiomeGenerationSettings generationSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }

    public boolean hasPrecipitation() { return hasPrecipitation; }

    /** Snow where it is cold (colder still higher up), rain elsewhere, nothing in dry biomes. */
    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        float heightChill = pos.getY() > 80 ? (pos.getY() - 80) * 0.00125F : 0;
        return temperature - heightChill < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    /** The biome's own music: none here, as biomes are made without their special effects. */
    public Optional<Music> getBackgroundMusic() { return Optional.empty(); }

    /** What falls from the sky in a biome. */
    public enum Precipitation { NONE, RAIN, SNOW }
}
