// Stand-in for Minecraft's BiomeManager: the biome zoom seed.
package net.minecraft.world.level.biome;

import com.google.common.hash.Hashing;

public class BiomeManager {
    private BiomeManager() {}

    public static long obfuscateSeed(long seed) { return Hashing.sha256().hashLong(seed).asLong(); }
}
