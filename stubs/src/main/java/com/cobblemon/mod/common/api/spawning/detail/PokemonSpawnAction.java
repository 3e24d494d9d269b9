// Stand-in for the Pokémon mod's PokemonSpawnAction: makes the detail's Pokémon (level drawn from its range), fires ENTITY_SPAWN and adds it to the level.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import kotlin.ranges.IntRange;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PokemonSpawnAction extends SpawnAction<PokemonEntity> {
    private final SpawnablePosition position;
    private final PokemonSpawnDetail detail;

    public PokemonSpawnAction(SpawnablePosition position, PokemonSpawnDetail detail) {
        this.position = position;
        this.detail = detail;
    }

    @Override
    public PokemonEntity complete() {
        ServerLevel world = position.getWorld();
        PokemonProperties properties = detail.getPokemon().copy();
        IntRange levels = detail.getLevelRange();
        if (properties.getLevel() == null && levels != null) {
            properties.setLevel(levels.getFirst() + world.getRandom().nextInt(levels.getLast() - levels.getFirst() + 1));
        }
        // The shiny chance is worked out for the player the spawner spawns around, when there is one.
        ServerPlayer player = position.getCause().getEntity() instanceof ServerPlayer spawnedFor ? spawnedFor : null;
        PokemonEntity entity = properties.createEntity(world, player);
        BlockPos pos = position.getPosition();
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, world.getRandom().nextFloat() * 360F, 0F);
        if (CobblemonEvents.ENTITY_SPAWN.post(new SpawnEvent<>(entity, position)).isCanceled()) return null;
        return world.addFreshEntity(entity) ? entity : null;
    }
}
