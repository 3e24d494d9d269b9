// Stand-in for the Pokémon mod's PokeSnackBlockEntity: a placed Poké Snack, with the spawner that lures Pokémon to it.
package com.cobblemon.mod.common.block.entity;

import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawner;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PokeSnackBlockEntity extends BlockEntity {
    public static final BlockEntityType<PokeSnackBlockEntity> TYPE = new BlockEntityType<>(PokeSnackBlockEntity::new, Set.of());

    private final PokeSnackSpawner spawner;

    public PokeSnackBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        this.spawner = new PokeSnackSpawner("poke_snack_" + pos.toShortString());
    }

    public PokeSnackSpawner getSpawner() { return spawner; }
}
