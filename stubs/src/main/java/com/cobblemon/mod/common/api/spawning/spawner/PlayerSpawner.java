// Stand-in for the Pokémon mod's PlayerSpawner: the spawner that spawns wild Pokémon around one player.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerSpawner implements Spawner {
    private final ServerPlayer player;
    private final List<SpawningInfluence> influences = new ArrayList<>();
    private float maxPokemonPerChunk = Cobblemon.INSTANCE.getConfig().getPokemonPerChunk();
    private float tickTimerMultiplier = 1F;

    public PlayerSpawner(ServerPlayer player) { this.player = player; }

    @Override public String getName() { return "player-" + player.getUUID(); }

    public UUID getUuid() { return player.getUUID(); }

    public ServerPlayer getPlayer() { return player; }

    @Override public List<SpawningInfluence> getInfluences() { return influences; }

    @Override public float getMaxPokemonPerChunk() { return maxPokemonPerChunk; }

    @Override public void setMaxPokemonPerChunk(float max) { this.maxPokemonPerChunk = max; }

    public float getTickTimerMultiplier() { return tickTimerMultiplier; }

    /** How much faster than normal the spawner's timer runs. */
    public void setTickTimerMultiplier(float multiplier) { this.tickTimerMultiplier = multiplier; }

    /** The zone cut to the level's build height, or null when it lies outside the level or its centre is not loaded. */
    public SpawningZoneInput constrainArea(SpawningZoneInput input) {
        ServerLevel world = input.world();
        int minY = Math.max(input.baseY(), world.getMinBuildHeight());
        int maxY = Math.min(input.baseY() + input.height(), world.getMaxBuildHeight());
        BlockPos centre = new BlockPos(input.baseX() + input.length() / 2, minY, input.baseZ() + input.width() / 2);
        if (maxY <= minY || !world.hasChunkAt(centre)) return null;
        return new SpawningZoneInput(input.cause(), world, input.baseX(), minY, input.baseZ(),
                input.length(), maxY - minY, input.width());
    }
}
