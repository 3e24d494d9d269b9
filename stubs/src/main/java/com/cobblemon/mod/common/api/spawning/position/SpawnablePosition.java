// Stand-in for the Pokémon mod's SpawnablePosition: a block where something may spawn, with its type, light, sky and biome.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.spawner.Spawner;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;

public abstract class SpawnablePosition {
    private final SpawnCause cause;
    private final ServerLevel world;
    private final BlockPos position;
    private final SpawnablePositionCalculator<?, ?> type;
    private final int light;
    private final int skyLight;
    private final boolean canSeeSky;
    private final Holder<Biome> biomeHolder;

    protected SpawnablePosition(SpawnCause cause, ServerLevel world, BlockPos position, SpawnablePositionCalculator<?, ?> type) {
        this.cause = cause;
        this.world = world;
        this.position = position.immutable();
        this.type = type;
        this.light = world.getMaxLocalRawBrightness(position);
        this.skyLight = world.getBrightness(LightLayer.SKY, position);
        this.canSeeSky = world.canSeeSky(position);
        this.biomeHolder = world.getBiome(position);
    }

    public SpawnCause getCause() { return cause; }

    public Spawner getSpawner() { return cause.getSpawner(); }

    public ServerLevel getWorld() { return world; }

    public BlockPos getPosition() { return position; }

    public SpawnablePositionCalculator<?, ?> getType() { return type; }

    public int getLight() { return light; }

    public int getSkyLight() { return skyLight; }

    public boolean getCanSeeSky() { return canSeeSky; }

    public Holder<Biome> getBiomeHolder() { return biomeHolder; }

    public List<SpawningInfluence> getInfluences() { return getSpawner().getInfluences(); }

    /** Before the conditions: the detail is for this type of position. */
    public boolean preFilter(SpawnDetail detail) { return detail.getSpawnablePositionType() == type; }

    /** After the conditions: every influence lets the detail spawn here. */
    public boolean postFilter(SpawnDetail detail) {
        for (SpawningInfluence influence : List.copyOf(getInfluences())) {
            if (!influence.affectSpawnable(detail, this)) return false;
        }
        return true;
    }

    /** The detail's weight here, through every influence. */
    public float getWeight(SpawnDetail detail) {
        float weight = detail.getWeight();
        for (SpawningInfluence influence : List.copyOf(getInfluences())) weight = influence.affectWeight(detail, this, weight);
        return weight;
    }
}
