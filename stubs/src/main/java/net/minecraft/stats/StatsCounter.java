// Stand-in for Minecraft's StatsCounter: a player's stat values.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatsCounter {
    protected final Map<Stat<?>, Integer> values = new LinkedHashMap<>();

    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }

    public void setValue(net.minecraft.world.entity.player.Player player, Stat<?> stat, int value) { values.put(stat, value); }

    public void increment(net.minecraft.world.entity.player.Player player, Stat<?> stat, int amount) {
        setValue(player, stat, (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE));
    }
}
