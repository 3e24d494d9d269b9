// Stand-in for the Pokémon mod's PokedexManager: one player's Pokédex.
package com.cobblemon.mod.common.api.pokedex;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class PokedexManager extends AbstractPokedexManager {
    private final UUID uuid;

    public PokedexManager(UUID uuid) { this.uuid = uuid; }

    public UUID getUuid() { return uuid; }

    /** The entries as saved with the world: the knowledge of each species, by species id. */
    public CompoundTag saveToNBT() {
        CompoundTag nbt = new CompoundTag();
        entries.forEach((species, progress) -> nbt.putString(species.toString(), progress.name()));
        return nbt;
    }

    public void loadFromNBT(CompoundTag nbt) {
        for (String species : nbt.getAllKeys()) entries.put(ResourceLocation.parse(species), PokedexEntryProgress.valueOf(nbt.getString(species)));
    }
}
