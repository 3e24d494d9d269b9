// Stand-in for Minecraft's LootTable: pools rolled together into item stacks.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) { this.pools = new ArrayList<>(pools); }

    public static Builder lootTable() { return new Builder(); }

    public void addPool(LootPool pool) { pools.add(pool); }

    /**
     * Minecraft also applies table functions and splits oversized stacks here; this stub does
     * neither.
     */
    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(items::add, context);
        return items;
    }

    /** Collects a table's pools. */
    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() { return new LootTable(pools); }
    }
}
