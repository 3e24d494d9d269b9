// Stand-in for Minecraft's LootContext: where and with what randomness a loot table is rolled.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class LootContext {
    private final ServerLevel level;
    private final Vec3 origin;
    private final RandomSource random;

    public LootContext(ServerLevel level, Vec3 origin, RandomSource random) {
        this.level = level;
        this.origin = origin;
        this.random = random;
    }

    public ServerLevel getLevel() { return level; }

    public Vec3 getOrigin() { return origin; }

    public RandomSource getRandom() { return random; }
}
