// Stand-in for the Pokémon mod's CandyItem: an experience candy.
package com.cobblemon.mod.common.item;

import net.minecraft.world.item.Item;

public class CandyItem extends Item {
    private final int experience;

    public CandyItem(int experience) {
        super(new Properties());
        this.experience = experience;
    }

    public int getExperience() { return experience; }
}
