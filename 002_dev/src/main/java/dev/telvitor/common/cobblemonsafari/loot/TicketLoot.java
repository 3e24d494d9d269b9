package dev.telvitor.common.cobblemonsafari.loot;

import dev.telvitor.common.cobblemonsafari.config.SafariConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;

import java.util.Optional;

import net.minecraft.advancements.critereon.LocationPredicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.InvertedLootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LocationCheck;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/**
 * Per-table safari ticket drops, built from the {@code tickets.loot.sources} config.
 *
 * <p>Each matching table gets its own pool holding the ticket, so a source's {@code chance} is the
 * pool's random-chance condition. The pool also carries an inverted location check on the hunt
 * dimension, so no ticket drops from loot generated inside it.
 */
public final class TicketLoot {
    private TicketLoot() {}

    /** Rolls per added pool. */
    private static final float TICKETS_PER_POOL = 1.0f;

    /** The pool for a table, or empty when nothing should be added to it. */
    public static Optional<LootPool.Builder> poolFor(ResourceLocation lootTable) {
        // The config is read on each call rather than held here.
        SafariConfig.TicketLoot loot = SafariConfigManager.get().tickets.loot;
        if (!loot.enabled) {
            return Optional.empty();
        }

        double chance = chanceFor(loot, lootTable.toString());
        // A zero or negative chance adds no pool at all, rather than a pool that never drops.
        if (chance <= 0.0) {
            return Optional.empty();
        }

        return Optional.of(LootPool.lootPool()
                .setRolls(ConstantValue.exactly(TICKETS_PER_POOL))
                .when(LootItemRandomChanceCondition.randomChance((float) chance))
                .when(InvertedLootItemCondition.invert(LocationCheck.checkLocation(
                        LocationPredicate.Builder.inDimension(SafariDimensions.key()))))
                .add(LootItem.lootTableItem(SafariItems.safariTicket())));
    }

    /**
     * The chance configured for a table id, or 0 when nothing claims it.
     *
     * <p>An exact match wins outright. An entry whose table ends in {@code /} is a prefix wildcard;
     * among those, the longest matching prefix wins, so a narrow directory beats a broad one
     * regardless of their order in the config.
     */
    private static double chanceFor(SafariConfig.TicketLoot loot, String table) {
        double chance = 0.0;
        // Starting below any real length lets the first matching wildcard be taken.
        int bestLength = -1;
        for (SafariConfig.TicketLoot.Source source : loot.sources) {
            // An exact match returns at once, even if a wildcard matched earlier in the list.
            if (source.table.equals(table)) {
                return source.chance;
            }
            // The strict comparison means that between wildcards of equal length, the first in
            // config order wins. For a table "minecraft:chests/village/x",
            // "minecraft:chests/village/" beats "minecraft:chests/".
            if (source.table.endsWith("/") && table.startsWith(source.table) && source.table.length() > bestLength) {
                chance = source.chance;
                bestLength = source.table.length();
            }
        }
        return chance;
    }
}
