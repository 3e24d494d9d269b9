package dev.telvitor.common.cobblemonsafari.shop;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.advancement.SafariAdvancements;
import dev.telvitor.common.cobblemonsafari.config.SafariConfigManager;
import dev.telvitor.common.cobblemonsafari.config.SafariShopConfig;
import dev.telvitor.common.cobblemonsafari.config.SafariShopConfigManager;
import dev.telvitor.common.cobblemonsafari.dimension.SafariDimensions;
import dev.telvitor.common.cobblemonsafari.gate.SafariGate;
import dev.telvitor.common.cobblemonsafari.item.SafariItems;
import dev.telvitor.common.cobblemonsafari.loan.EscapeRopes;
import dev.telvitor.common.cobblemonsafari.network.SafariNetwork;
import dev.telvitor.common.cobblemonsafari.network.SafariShopBuyPayload;
import dev.telvitor.common.cobblemonsafari.network.SafariShopPayload;
import dev.telvitor.common.cobblemonsafari.points.SafariPoints;
import dev.telvitor.common.cobblemonsafari.points.SafariPointsIcon;
import dev.telvitor.common.cobblemonsafari.stats.SafariStatistics;
import dev.telvitor.common.cobblemonsafari.structure.RestHouses;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Assembles the shop page server-side: items, icons, translated names and
 * statuses. Also carries out the purchase; pricing and limits all live on the
 * server, the page only draws what it is told.
 */
public final class SafariShop {

    /**
     * Permission level that may use the shop from anywhere.
     */
    private static final int OP_LEVEL = 2;

    /**
     * Holds every bad entry string already logged, so a broken row reported on each snapshot fills
     * the log only once. Entries are never removed, so a string stays silenced until the server
     * restarts.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    private SafariShop() {
    }

    /**
     * Sends the page everything it needs: its tabs, then every row with names,
     * icons, prices, both counts, the balance and the rotation window. Tells the
     * player instead when the shop is disabled.
     */
    public static boolean open(ServerPlayer player) {
        // Only the enabled switch is checked here; where the player stands is checked when they
        // buy.
        if (!SafariShopConfigManager.get().enabled) {
            player.displayClientMessage(Component.translatable(key("message.shop_closed")), true);
            return false;
        }
        SafariNetwork.sendShop(player, snapshot(player, false));
        return true;
    }

    /**
     * Carries out one purchase. The catalogue the client drew may have turned
     * over since, so the entry is looked up again and its price compared against
     * what the page claimed before anything is taken. Whatever happens, the page
     * is then sent a fresh snapshot, so it never keeps showing a result that is
     * no longer true.
     */
    public static void handleBuy(ServerPlayer player, SafariShopBuyPayload request) {
        // Rebuilt per request rather than cached, so the index in the request is resolved against
        // what is on sale now.
        List<SafariShopConfig.Entry> entries = catalogue(player);
        // Catalogue rows before this index are the config's fixed entries and every row from it on
        // comes from a rotation or is the escape rope. The rotation check below relies on that
        // order, which catalogue() keeps.
        int fixed = SafariShopConfigManager.get().entries.size();

        if (!SafariShopConfigManager.get().enabled) {
            player.displayClientMessage(Component.translatable(key("message.shop_closed")), true);
        } else if (!canShopHere(player)) {
            player.displayClientMessage(Component.translatable(key("command.shop.too_far")), true);
        } else if (request.index() < 0 || request.index() >= entries.size()
                || entries.get(request.index()).price != request.expectedPrice()
                // A rotating entry is only sold from the rotation the page was
                // drawn for; a request from an older rotation is refused.
                || (request.index() >= fixed && request.rotation() != RotatingShop.period())) {
            player.displayClientMessage(Component.translatable(key("message.shop_changed")), true);
        } else {
            // The current period is passed rather than the one in the request. For a rotating row
            // the two were just checked to be equal, and a fixed row is recorded against the
            // window it is bought in.
            buy(player, entries.get(request.index()), RotatingShop.period(), request.preferred());
        }

        SafariNetwork.sendShop(player, snapshot(player, true));
    }

    private static SafariShopPayload snapshot(ServerPlayer player, boolean refresh) {
        List<SafariShopPayload.Tab> tabs = new ArrayList<>();
        for (SafariShopConfig.Tab tab : SafariShopConfigManager.get().tabs) {
            tabs.add(new SafariShopPayload.Tab(tab.id, tab.name, icon(tab)));
        }

        List<SafariShopPayload.Entry> out = new ArrayList<>();
        // Read once, so every row's remaining count is taken against the same window the payload
        // reports.
        long rotation = RotatingShop.period();
        for (SafariShopConfig.Entry entry : catalogue(player)) {
            List<SafariShopPayload.Cost> costs = costs(entry);
            out.add(describe(entry, costs, remaining(player, entry, rotation), waitSeconds(player, entry)));
        }

        return new SafariShopPayload(
                refresh, SafariPoints.balance(player), rotation, tabs, out
        );
    }

    /**
     * What this player can be sold: the fixed entries with their auto prices
     * filled in, the ones rolled for this window, the rotating items, and the
     * escape rope when it is offered. The prices are computed here and the page
     * is only ever told the number.
     */
    private static List<SafariShopConfig.Entry> catalogue(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        List<SafariShopConfig.Entry> fixed = SafariShopConfigManager.get().entries;
        List<SafariShopConfig.Entry> rotating = RotatingShop.entries(server);

        // The order is fixed, rolled, rotating items, then the rope. Purchase requests name rows
        // by position in this list, so reordering it changes which row an index points at.
        List<SafariShopConfig.Entry> all = new ArrayList<>(fixed.size() + rotating.size());
        for (SafariShopConfig.Entry entry : fixed) {
            // A copy carrying the computed price replaces the config entry, so the page, the price
            // check in handleBuy and limitKey all see that number.
            all.add(entry.hasAutoPrice()
                    ? entry.withPrice(autoPrice(server, entry))
                    : entry);
        }
        all.addAll(rotating);
        all.addAll(RotatingItems.entries(server));

        SafariShopConfig.Entry rope = escapeRopeEntry(player);
        if (rope != null) {
            all.add(rope);
        }
        return all;
    }

    /**
     * The escape rope row, offered only when it is switched on in the safari
     * config and the player is standing in the safari dimension. Built as a drawn
     * item entry in the "items" section, so purchase and delivery handle it like
     * any other item.
     */
    @Nullable
    private static SafariShopConfig.Entry escapeRopeEntry(ServerPlayer player) {
        if (!SafariConfigManager.get().escapeRope.enabled
                || !SafariDimensions.isSafari(player.level())) {
            return null;
        }
        return SafariShopConfig.Entry.drawnItem(
                BuiltInRegistries.ITEM.getKey(SafariItems.escapeRope()).toString(),
                1, 0, null, "items", ""
        );
    }

    /** Whether this entry sells the escape rope. */
    private static boolean isEscapeRope(SafariShopConfig.Entry entry) {
        return entry.item != null
                && BuiltInRegistries.ITEM.getKey(SafariItems.escapeRope()).toString().equals(entry.item);
    }

    /**
     * Prices a {@code "price": "auto"} species by its stats, through the same
     * calculation as the random shop, so both put a Pokémon at the same price.
     */
    private static int autoPrice(MinecraftServer server, SafariShopConfig.Entry entry) {
        Pokemon pokemon = preview(entry);
        // A species that cannot be built is priced 0; preview() has already logged it.
        return pokemon == null ? 0 : RotatingShop.autoPrice(server, pokemon.getSpecies());
    }

    /**
     * Whether this player may use the shop where they stand: an operator
     * always, anyone near the gate, and a safari player near a rest house.
     */
    public static boolean canShopHere(ServerPlayer player) {
        if (player.hasPermissions(OP_LEVEL) || SafariGate.isNearGate(player)) {
            return true;
        }
        return SafariDimensions.isSafari(player.level())
                && RestHouses.isNear(player.getBlockX(), player.getBlockY(), player.getBlockZ(), 0);
    }

    private static ItemStack icon(SafariShopConfig.Tab tab) {
        // A malformed or unknown icon id gives the tab an empty icon rather than failing the page.
        ResourceLocation id = ResourceLocation.tryParse(tab.icon);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(id));
    }

    private static SafariShopPayload.Entry describe(SafariShopConfig.Entry entry,
                                                    @Nullable List<SafariShopPayload.Cost> costs,
                                                    int stock, int waitSeconds) {
        int tab = SafariShopConfigManager.tabIndex(entry.tab);
        // A row whose costs could not be resolved is sent with no barter items, so the page still
        // gets a list.
        List<SafariShopPayload.Cost> barter = costs != null ? costs : List.of();

        // An entry whose cost, Pokémon or item cannot be resolved is sent as a placeholder row.
        if (costs != null && entry.isPokemon()) {
            Pokemon preview = preview(entry);
            if (preview != null) {
                return new SafariShopPayload.Entry(tab, entry.section, SafariShopPayload.KIND_POKEMON,
                        entry.price, barter, stock, waitSeconds, ItemStack.EMPTY,
                        preview.getSpecies().getResourceIdentifier(), List.copyOf(preview.getAspects()),
                        preview.getLevel(), preview.getShiny()
                );
            }
        } else if (costs != null) {
            ItemStack goods = goods(entry);
            if (!goods.isEmpty()) {
                return new SafariShopPayload.Entry(tab, entry.section, SafariShopPayload.KIND_ITEM,
                        entry.price, barter, stock, waitSeconds, goods, null, List.of(), 0, false
                );
            }
        }

        return new SafariShopPayload.Entry(tab, entry.section, SafariShopPayload.KIND_UNAVAILABLE, entry.price, barter,
                stock, waitSeconds, ItemStack.EMPTY, null, List.of(), 0, false
        );
    }

    /**
     * The items one entry takes besides its points: an empty list when it has no
     * cost, {@code null} when one of its cost items or tags cannot be resolved.
     */
    @Nullable
    private static List<SafariShopPayload.Cost> costs(SafariShopConfig.Entry entry) {
        if (!entry.hasCost()) {
            return List.of();
        }

        List<SafariShopPayload.Cost> out = new ArrayList<>(entry.cost.size());
        for (SafariShopConfig.Cost cost : entry.cost) {
            List<ItemStack> items = accepted(cost);
            if (items.isEmpty()) {
                // Reported once; the row is shown as a placeholder.
                report(cost.item, null);
                // Stops at the first unresolved cost, so any later cost items of the same entry
                // are neither checked nor reported.
                return null;
            }
            // A tag gets its translated tag name; a single item uses the name of its only stack.
            Component name = cost.isTag()
                    ? tagName(cost.id())
                    : items.get(0).getHoverName();
            out.add(new SafariShopPayload.Cost(items, cost.count, name));
        }
        return out;
    }

    private static List<ItemStack> accepted(SafariShopConfig.Cost cost) {
        ResourceLocation id = cost.id();
        if (id == null) {
            return List.of();
        }
        if (cost.isTag()) {
            List<ItemStack> items = new ArrayList<>();
            BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, id))
                    .ifPresent(tag -> tag.forEach(holder -> items.add(new ItemStack(holder.value()))));
            // A tag may hold any number of items; only the first 512 are accepted.
            if (items.size() > SafariShopPayload.MAX_COST_ITEMS) {
                CobblemonSafari.LOGGER.warn(
                        "Shop cost tag #{} has {} items; only the first {} are accepted",
                        id, items.size(), SafariShopPayload.MAX_COST_ITEMS
                );
                // The capped list is also the one take() works through, so items past the 512th
                // are never counted or taken for this cost.
                return List.copyOf(items.subList(0, SafariShopPayload.MAX_COST_ITEMS));
            }
            return items;
        }
        return BuiltInRegistries.ITEM.containsKey(id)
                ? List.of(new ItemStack(BuiltInRegistries.ITEM.get(id)))
                : List.of();
    }

    /**
     * The name shown for a tag, looked up under
     * {@code cobblemon_safari.tag.<namespace>.<path>}; a tag without one falls
     * back to the literal id.
     */
    private static Component tagName(ResourceLocation tag) {
        return Component.translatableWithFallback(
                "cobblemon_safari.tag." + tag.getNamespace() + "." + tag.getPath().replace('/', '.'),
                "#" + tag
        );
    }

    /**
     * How many more of this entry the player may buy, {@code -1} when unlimited
     * and {@code 0} while a cooldown is still running.
     */
    private static int remaining(ServerPlayer player, SafariShopConfig.Entry entry, long rotation) {
        // A running cooldown wins over any stock left, so the row shows 0 until it ends.
        if (waitSeconds(player, entry) > 0) {
            return 0;
        }

        SafariShopConfig.Limit limit = SafariShopConfigManager.limitOf(entry);
        if (limit == null || limit.max == null) {
            // buy() refuses only on exactly 0, so -1 never blocks a purchase.
            return SafariShopPayload.UNLIMITED;
        }
        ShopLimitStore store = ShopLimitStore.get(player.getServer());
        int bought = limit.isLifetime()
                ? store.boughtEver(player.getUUID(), limitKey(entry))
                : store.bought(player.getUUID(), rotation, limitKey(entry));
        // Clamped so lowering max below what was already bought reads as sold out rather than
        // negative. Example: max 3 with 5 bought gives 0.
        return Math.max(0, limit.max - bought);
    }

    /**
     * The seconds before a cooldown entry is open to this player again, {@code 0}
     * once it has passed and for anything with no cooldown at all. The mark is the
     * moment of purchase plus the cooldown.
     */
    private static int waitSeconds(ServerPlayer player, SafariShopConfig.Entry entry) {
        SafariShopConfig.Limit limit = SafariShopConfigManager.limitOf(entry);
        if (limit == null || limit.cooldownHours == null) {
            return 0;
        }
        long last = ShopLimitStore.get(player.getServer()).lastPurchase(player.getUUID(), limitKey(entry));
        long ready = last + limit.cooldownHours * MILLIS_PER_HOUR;
        // Clamped to the cooldown length, so lowering the cooldown in the config
        // shortens waits already running.
        long wait = Math.min(ready - System.currentTimeMillis(), limit.cooldownHours * MILLIS_PER_HOUR);
        // Rounded up to whole seconds, so any part of a second still counts. Example: 1,001 ms
        // left gives 2.
        return wait <= 0 ? 0 : (int) ((wait + 999) / 1000);
    }

    private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

    /**
     * How long a cooldown has left to run, rounded up to whole minutes.
     */
    private static Component waitText(int seconds) {
        // Rounded up and never below 1, so a wait of a few seconds still reads as one minute.
        // Example: 3,601 s is 61 minutes, shown as hours 1 and minutes "01".
        int minutes = Math.max(1, (seconds + 59) / 60);
        if (minutes < 60) {
            return Component.translatable(key("shop.wait_minutes"), minutes);
        }
        // Minutes padded to two digits.
        return Component.translatable(key("shop.wait_hours"),
                minutes / 60, String.format("%02d", minutes % 60));
    }

    /**
     * Identifies an entry to the stock record. Stable while the config is; an
     * edited entry gets a new key and its record starts over.
     */
    static String limitKey(SafariShopConfig.Entry entry) {
        // Example: 4 of minecraft:apple for 10 points plus 2 minecraft:stick gives
        // "item:minecraft:apple*4|10|minecraft:stick*2". For an auto-priced row the computed price
        // is in the key, so a change in that price starts a fresh record.
        StringBuilder key = new StringBuilder();
        if (entry.isPokemon()) {
            key.append("pokemon:").append(entry.pokemon);
        } else if (entry.isSnack()) {
            key.append("snack:").append(entry.snack.base).append(entry.snack.seasonings)
                    .append('*').append(entry.stackCount());
        } else {
            key.append("item:").append(entry.item).append('*').append(entry.stackCount());
        }
        // Re-pricing or re-costing a row is a different offer, so stock spent on the
        // old one must not follow the row into the new one.
        key.append('|').append(entry.price);
        if (entry.hasCost()) {
            for (SafariShopConfig.Cost cost : entry.cost) {
                key.append('|').append(cost.item).append('*').append(cost.count);
            }
        }
        return key.toString();
    }

    private static boolean matches(SafariShopPayload.Cost cost, ItemStack stack) {
        for (ItemStack item : cost.items()) {
            if (stack.is(item.getItem())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A limit of 0 only counts matching stacks and removes nothing. The crafting grid slots are
     * counted as well, matching what take() can remove.
     */
    private static int carried(ServerPlayer player, SafariShopPayload.Cost cost) {
        return player.getInventory().clearOrCountMatchingItems(
                stack -> matches(cost, stack), 0, player.inventoryMenu.getCraftSlots()
        );
    }

    /**
     * Takes what one cost demands, starting with the item the player picked and
     * filling in with the other accepted items once it runs out. What was taken
     * is returned, for the chat line and for giving it back if the purchase
     * falls through.
     */
    private static List<ItemStack> take(ServerPlayer player, SafariShopPayload.Cost cost, String preferred) {
        List<ItemStack> taken = new ArrayList<>();
        int left = cost.count();
        for (ItemStack item : inTakingOrder(cost, preferred)) {
            if (left == 0) {
                break;
            }
            // Removes at most the amount still owed, across the inventory and the crafting grid,
            // and returns how many went.
            int removed = player.getInventory().clearOrCountMatchingItems(
                    stack -> stack.is(item.getItem()), left, player.inventoryMenu.getCraftSlots()
            );
            if (removed > 0) {
                taken.add(item.copyWithCount(removed));
                left -= removed;
            }
        }
        // Pushes the removals to the client's open menu so the inventory does not show items that
        // are gone.
        player.containerMenu.broadcastChanges();
        return taken;
    }

    /**
     * The payment in the order it is taken: the accepted items, with the item the
     * player picked moved to the front so it is the first thing emptied. With
     * nothing picked the order is untouched.
     */
    private static List<ItemStack> inTakingOrder(SafariShopPayload.Cost cost, String preferred) {
        if (preferred.isEmpty()) {
            return cost.items();
        }
        List<ItemStack> ordered = new ArrayList<>(cost.items().size());
        for (ItemStack item : cost.items()) {
            // The pick is matched against the full registry id string, so an id the cost does not
            // accept leaves the order unchanged.
            if (BuiltInRegistries.ITEM.getKey(item.getItem()).toString().equals(preferred)) {
                ordered.add(0, item);
            } else {
                ordered.add(item);
            }
        }
        return ordered;
    }

    /**
     * Gives back what a failed purchase had already taken. A quantity larger than
     * one stack is split into stacks of at most the maximum size.
     */
    private static void giveBack(ServerPlayer player, List<ItemStack> taken) {
        for (ItemStack item : taken) {
            int left = item.getCount();
            int max = item.getMaxStackSize();
            while (left > 0) {
                // Example: 130 items with a stack size of 64 come back as 64, 64 and 2.
                int piece = Math.min(left, max);
                PlayerExtensionsKt.giveOrDropItemStack(player, item.copyWithCount(piece), true);
                left -= piece;
            }
        }
    }

    private static void buy(ServerPlayer player, SafariShopConfig.Entry entry, long rotation, List<String> preferred) {
        List<SafariShopPayload.Cost> costs = costs(entry);
        if (costs == null) {
            player.displayClientMessage(Component.translatable(key("message.shop_failed")), true);
            return;
        }

        // A player already carrying an escape rope cannot buy another.
        if (isEscapeRope(entry) && EscapeRopes.count(player) > 0) {
            player.displayClientMessage(Component.translatable(key("shop.rope_already")), true);
            return;
        }

        int wait = waitSeconds(player, entry);
        if (wait > 0) {
            player.displayClientMessage(Component.translatable(key("shop.wait_needed"), waitText(wait)), true);
            return;
        }

        if (remaining(player, entry, rotation) == 0) {
            player.displayClientMessage(Component.translatable(key("shop.limit_reached")), true);
            return;
        }

        // The items are checked and the points spent before anything is taken,
        // so a purchase that cannot be paid for costs nothing.
        for (SafariShopPayload.Cost cost : costs) {
            if (carried(player, cost) < cost.count()) {
                player.displayClientMessage(
                        Component.translatable(key("shop.missing_items"), cost.count(), cost.name()), true
                );
                return;
            }
        }

        // A false return ends the purchase here, before any cost item has been taken.
        if (!SafariPoints.spend(player, entry.price)) {
            player.displayClientMessage(Component.translatable(key("shop.not_enough")), true);
            return;
        }

        List<ItemStack> taken = new ArrayList<>();
        for (int i = 0; i < costs.size(); i++) {
            // Picks are matched to costs by position. A cost past the end of the list gets "",
            // which keeps its default order.
            List<ItemStack> part = take(player, costs.get(i), i < preferred.size() ? preferred.get(i) : "");
            taken.addAll(part);
            int got = 0;
            for (ItemStack item : part) {
                got += item.getCount();
            }
            // Two costs may accept the same item, so a cost can still come up short here: the
            // points and any items taken are given back.
            if (got < costs.get(i).count()) {
                SafariPoints.add(player, entry.price);
                giveBack(player, taken);
                player.displayClientMessage(
                        Component.translatable(key("shop.missing_items"), costs.get(i).count(), costs.get(i).name()), true
                );
                return;
            }
        }

        Component bought = entry.isPokemon() ? givePokemon(player, entry) : giveGoods(player, entry);
        if (bought == null) {
            // Delivery failed: the points and any items taken are given back.
            SafariPoints.add(player, entry.price);
            giveBack(player, taken);
            player.displayClientMessage(Component.translatable(key("message.shop_failed")), true);
            return;
        }

        // Counted only after delivery, so refunded purchases never add to the points-spent
        // statistic.
        SafariStatistics.add(player, SafariStatistics.POINTS_SPENT, entry.price);

        // Recorded only once the purchase has been delivered, so a refunded one
        // never counts against the player's limit.
        SafariShopConfig.Limit limit = SafariShopConfigManager.limitOf(entry);
        if (limit != null && limit.max != null) {
            if (limit.isLifetime()) {
                ShopLimitStore.get(player.getServer()).recordLifetime(player.getUUID(), limitKey(entry));
            } else {
                ShopLimitStore.get(player.getServer()).record(player.getUUID(), rotation, limitKey(entry));
            }
        }

        // Only a cooldown needs the time of purchase.
        if (limit != null && limit.cooldownHours != null) {
            ShopLimitStore.get(player.getServer())
                    .recordPurchaseTime(player.getUUID(), limitKey(entry), System.currentTimeMillis());
        }

        // A free entry is claimed, a points purchase names its price and the new
        // balance, and a barter names what was taken.
        if (costs.isEmpty() && entry.price == 0) {
            player.sendSystemMessage(Component.translatable(key("message.shop_claimed"), bought));
        } else if (costs.isEmpty()) {
            player.sendSystemMessage(Component.translatable(
                    key("message.shop_bought"), bought,
                    SafariPointsIcon.amount(entry.price), SafariPointsIcon.amount(SafariPoints.balance(player))
            ));
            SafariAdvancements.fire(player, "shop_purchase");
        } else {
            player.sendSystemMessage(Component.translatable(key("message.shop_traded"), describeTaken(taken), bought));
            SafariAdvancements.fire(player, "shop_trade");
        }
    }

    /**
     * Names the payment for the chat line, one part per taken stack.
     */
    private static Component describeTaken(List<ItemStack> taken) {
        MutableComponent text = Component.empty();
        for (int i = 0; i < taken.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(Component.literal(taken.get(i).getCount() + " × ").append(taken.get(i).getHoverName()));
        }
        return text;
    }

    @Nullable
    private static Pokemon preview(SafariShopConfig.Entry entry) {
        try {
            // Built without a player, only to show the row and to price it.
            return PokemonProperties.Companion.parse(entry.pokemon).create();
        } catch (RuntimeException e) {
            report(entry.pokemon, e);
            return null;
        }
    }

    @Nullable
    private static Component givePokemon(ServerPlayer player, SafariShopConfig.Entry entry) {
        Pokemon pokemon;
        try {
            pokemon = PokemonProperties.Companion.parse(entry.pokemon).create(player);
        } catch (RuntimeException e) {
            // A bad entry is reported and the purchase refunded by the caller.
            report(entry.pokemon, e);
            return null;
        }

        // When the party does not accept the Pokémon, the null return makes the caller refund
        // points and items.
        return Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon)
                ? pokemon.getSpecies().getTranslatedName()
                : null;
    }

    private static ItemStack goods(SafariShopConfig.Entry entry) {
        if (entry.isSnack()) {
            return Dishes.build(entry.snack, entry.stackCount());
        }
        if (!SafariShopConfigManager.itemExists(entry.item)) {
            report(entry.item, null);
            return ItemStack.EMPTY;
        }
        return new ItemStack(
                BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.item)),
                entry.stackCount()
        );
    }

    @Nullable
    private static Component giveGoods(ServerPlayer player, SafariShopConfig.Entry entry) {
        ItemStack stack = goods(entry);
        if (stack.isEmpty()) {
            return null;
        }
        // What the chat line names.
        Component name = Component.literal(stack.getCount() + " × ").append(stack.getHoverName());
        PlayerExtensionsKt.giveOrDropItemStack(player, stack, true);
        return name;
    }

    /**
     * Logs a bad entry only the first time it is seen.
     */
    private static void report(String what, @Nullable Exception cause) {
        // add() is false for a string already in the set, which is what keeps each report to one
        // line.
        if (REPORTED.add(what)) {
            CobblemonSafari.LOGGER.warn(
                    "Shop entry '{}' cannot be sold, check config/cobblemon_safari/shop.json{}",
                    what, cause == null ? "" : ": " + cause.getMessage()
            );
        }
    }

    private static String key(String path) {
        return "cobblemon_safari." + path;
    }
}
