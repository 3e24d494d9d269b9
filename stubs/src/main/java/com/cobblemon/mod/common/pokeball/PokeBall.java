// Stand-in for the Pokémon mod's PokeBall: a kind of ball, by id, with its item.
package com.cobblemon.mod.common.pokeball;

import com.cobblemon.mod.common.item.PokeBallItem;

import net.minecraft.resources.ResourceLocation;

public class PokeBall {
    private final ResourceLocation name;
    private PokeBallItem item;

    public PokeBall(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public synchronized PokeBallItem item() {
        if (item == null) item = new PokeBallItem(this);
        return item;
    }

    @Override public String toString() { return name.toString(); }
}
