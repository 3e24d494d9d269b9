/*
 * Counts gathering for players, using listeners that register subscribes at lowest priority. Each
 * apricorn harvest event adds one. A berry harvest adds the total item count across all of its
 * drop stacks, so a single harvest can add several berries.
 */
package dev.telvitor.common.scoremons.stats.handler;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;

import dev.telvitor.common.scoremons.stats.ScoremonsStats;
import dev.telvitor.common.scoremons.stats.StatAwarder;

import net.minecraft.world.item.ItemStack;

/** Berries and apricorns. */
public final class GatheringStatHandler {

    private GatheringStatHandler() {}

    public static void register() {
        CobblemonEvents.APRICORN_HARVESTED.subscribe(Priority.LOWEST,
                e -> StatAwarder.award(e.getPlayer(), ScoremonsStats.APRICORNS_HARVESTED));
        CobblemonEvents.BERRY_HARVEST.subscribe(Priority.LOWEST, GatheringStatHandler::onBerryHarvest);
    }

    /** One harvest event can drop several stacks, so the count is the drop-stack sum. */
    private static void onBerryHarvest(BerryHarvestEvent event) {
        int berries = 0;
        // For example, drops of 3 and 2 berries award 5, and an empty drop list awards 0.
        for (ItemStack drop : event.getDrops()) berries += drop.getCount();
        StatAwarder.award(event.getPlayer(), ScoremonsStats.BERRIES_HARVESTED, berries);
    }
}
