// Stand-in for the Pokémon mod's CobblemonItems: its items.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.item.CandyItem;

public final class CobblemonItems {
    public static final CandyItem RARE_CANDY = new CandyItem(-1);
    public static final CandyItem EXPERIENCE_CANDY_XS = new CandyItem(100);
    public static final CandyItem EXPERIENCE_CANDY_S = new CandyItem(800);
    public static final CandyItem EXPERIENCE_CANDY_M = new CandyItem(3000);
    public static final CandyItem EXPERIENCE_CANDY_L = new CandyItem(10000);
    public static final CandyItem EXPERIENCE_CANDY_XL = new CandyItem(30000);

    private CobblemonItems() {}
}
