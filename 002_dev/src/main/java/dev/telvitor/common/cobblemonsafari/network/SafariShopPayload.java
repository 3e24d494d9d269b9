/*
 * Sends a player's shop view in one payload: tabs, priced entries, the point balance, a rotation
 * value and a refresh flag. CODEC pairs write with read. Each entry's kind decides its tail on the
 * wire: item entries end with one ItemStack, Pokémon entries end with species, aspects, level and
 * shiny flag, and any other kind ends with nothing. The codec is typed to RegistryFriendlyByteBuf
 * because the ItemStack and Component stream codecs need registry access. read checks WIRE_VERSION
 * first, bounds every length before allocating and returns unmodifiable lists.
 */
package dev.telvitor.common.cobblemonsafari.network;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The shop pages for the player (tabs, item entries and Pokémon entries), the player's
 * current point balance and the current stock rotation.
 */
public record SafariShopPayload(boolean refresh, int points, long rotation, List<Tab> tabs, List<Entry> entries) implements CustomPacketPayload {

    /** Written first and checked on read; must be bumped whenever the wire format changes. */
    public static final int WIRE_VERSION = 2;

    /** Sentinel {@link Entry#remaining} for entries with no stock limit. */
    public static final int UNLIMITED = -1;

    /**
     * Selects which trailing fields follow an entry on the wire. read maps any kind other than
     * ITEM or POKEMON to KIND_UNAVAILABLE and reads nothing further for that entry.
     */
    public static final int KIND_UNAVAILABLE = 0;
    public static final int KIND_ITEM = 1;
    public static final int KIND_POKEMON = 2;

    /**
     * Read-side caps; a negative count, or one above its cap, aborts the whole decode with an
     * IllegalStateException.
     */
    private static final int MAX_ENTRIES = 4096;
    private static final int MAX_ASPECTS = 64;
    public static final int MAX_TABS = 64;
    public static final int MAX_COSTS = 16;
    public static final int MAX_COST_ITEMS = 512;

    public static final Type<SafariShopPayload> TYPE = new Type<>(CobblemonSafari.id("shop"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SafariShopPayload> CODEC = StreamCodec.of(
            (buf, p) -> p.write(buf),
            SafariShopPayload::read
    );

    /**
     * The icon uses the optional stream codec, so an empty stack is allowed here. Cost items and
     * item entries use ItemStack.STREAM_CODEC, which does not accept empty stacks.
     */
    public record Tab(String id, String name, ItemStack icon) {}

    /** One price input: any ItemStack in {@link #items} satisfies it. */
    public record Cost(List<ItemStack> items, int count, Component name) {}

    /**
     * The fields after waitSeconds matter for only one kind: item for KIND_ITEM, and species,
     * aspects, level and shiny for KIND_POKEMON. read fills the unused ones with ItemStack.EMPTY,
     * null, an empty list, 0 and false.
     */
    public record Entry(
            int tab,
            String section,
            int kind,
            int price,
            List<Cost> cost,
            int remaining,
            int waitSeconds,
            ItemStack item,
            ResourceLocation species,
            List<String> aspects,
            int level,
            boolean shiny
    ) {}

    /**
     * Emits the header (version, refresh, points, rotation), then the tabs, then the entries; read
     * must consume them in the same order.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(WIRE_VERSION);
        buf.writeBoolean(refresh);
        buf.writeVarInt(points);
        buf.writeVarLong(rotation);
        buf.writeVarInt(tabs.size());
        for (Tab tab : tabs) {
            buf.writeUtf(tab.id());
            buf.writeUtf(tab.name());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, tab.icon());
        }
        buf.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buf.writeVarInt(entry.tab());
            buf.writeUtf(entry.section());
            buf.writeVarInt(entry.kind());
            buf.writeVarInt(entry.price());
            // Each cost is written as the number of alternative stacks, the stacks themselves, the
            // required count and a display name.
            buf.writeVarInt(entry.cost().size());
            for (Cost cost : entry.cost()) {
                buf.writeVarInt(cost.items().size());
                for (ItemStack item : cost.items()) {
                    ItemStack.STREAM_CODEC.encode(buf, item);
                }
                buf.writeVarInt(cost.count());
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, cost.name());
            }
            buf.writeVarInt(entry.remaining() + 1); // shifted by one so UNLIMITED (-1) encodes as 0
            buf.writeVarInt(entry.waitSeconds());
            // A kind other than ITEM or POKEMON writes no tail, so the next entry's tab index
            // follows directly. read relies on this in its unavailable branch.
            if (entry.kind() == KIND_ITEM) {
                ItemStack.STREAM_CODEC.encode(buf, entry.item());
            } else if (entry.kind() == KIND_POKEMON) {
                buf.writeResourceLocation(entry.species());
                buf.writeVarInt(entry.aspects().size());
                for (String aspect : entry.aspects()) {
                    buf.writeUtf(aspect);
                }
                buf.writeVarInt(entry.level());
                buf.writeBoolean(entry.shiny());
            }
        }
    }

    private static SafariShopPayload read(RegistryFriendlyByteBuf buf) {
        int version = buf.readVarInt();
        if (version != WIRE_VERSION) {
            // Abort the whole packet decode rather than reading a format this side does not know.
            throw new IllegalStateException("Cobblemon Safari: shop wire version mismatch (got "
                    + version + ", expected " + WIRE_VERSION + "). Server and client run different versions of the mod.");
        }
        boolean refresh = buf.readBoolean();
        int points = buf.readVarInt();
        long rotation = buf.readVarLong();
        int tabCount = buf.readVarInt();
        // Like every count check below, this runs before the ArrayList is sized, so a corrupt
        // length fails at once instead of allocating.
        if (tabCount < 0 || tabCount > MAX_TABS) {
            throw new IllegalStateException("Cobblemon Safari: invalid shop tab count " + tabCount);
        }
        List<Tab> tabs = new ArrayList<>(tabCount);
        for (int i = 0; i < tabCount; i++) {
            tabs.add(new Tab(buf.readUtf(), buf.readUtf(),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
        }
        int count = buf.readVarInt();
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalStateException("Cobblemon Safari: invalid shop entry count " + count);
        }
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int tab = buf.readVarInt();
            String section = buf.readUtf();
            int kind = buf.readVarInt();
            int price = buf.readVarInt();
            int costCount = buf.readVarInt();
            if (costCount < 0 || costCount > MAX_COSTS) {
                throw new IllegalStateException("Cobblemon Safari: invalid shop cost count " + costCount);
            }
            List<Cost> cost = new ArrayList<>(costCount);
            for (int j = 0; j < costCount; j++) {
                int itemCount = buf.readVarInt();
                // Zero is rejected here, unlike the other counts, so every decoded Cost offers at
                // least one item stack.
                if (itemCount < 1 || itemCount > MAX_COST_ITEMS) {
                    throw new IllegalStateException("Cobblemon Safari: invalid shop cost item count " + itemCount);
                }
                List<ItemStack> items = new ArrayList<>(itemCount);
                for (int k = 0; k < itemCount; k++) {
                    items.add(ItemStack.STREAM_CODEC.decode(buf));
                }
                int amount = buf.readVarInt();
                Component name = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf);
                cost.add(new Cost(List.copyOf(items), amount, name));
            }
            // Undoes the +1 shift from write: wire value 0 becomes UNLIMITED (-1), and wire value
            // 6 becomes 5 remaining.
            int remaining = buf.readVarInt() - 1;
            int wait = buf.readVarInt();
            if (kind == KIND_ITEM) {
                entries.add(new Entry(tab, section, kind, price, List.copyOf(cost), remaining, wait,
                        ItemStack.STREAM_CODEC.decode(buf), null, List.of(), 0, false));
            } else if (kind == KIND_POKEMON) {
                ResourceLocation species = buf.readResourceLocation();
                int aspectCount = buf.readVarInt();
                if (aspectCount < 0 || aspectCount > MAX_ASPECTS) {
                    throw new IllegalStateException("Cobblemon Safari: invalid aspect count " + aspectCount);
                }
                List<String> aspects = new ArrayList<>(aspectCount);
                for (int j = 0; j < aspectCount; j++) {
                    aspects.add(buf.readUtf());
                }
                int level = buf.readVarInt();
                boolean shiny = buf.readBoolean();
                entries.add(new Entry(tab, section, kind, price, List.copyOf(cost), remaining, wait, ItemStack.EMPTY,
                        species, List.copyOf(aspects), level, shiny));
            } else {
                // Stored as KIND_UNAVAILABLE even when the wire carried some other unknown kind
                // number, so receivers only ever see the three defined kinds.
                entries.add(new Entry(tab, section, KIND_UNAVAILABLE, price, List.copyOf(cost), remaining, wait,
                        ItemStack.EMPTY, null, List.of(), 0, false));
            }
        }
        // Tabs and entries are copied into unmodifiable lists, as are each entry's cost and aspect
        // lists above.
        return new SafariShopPayload(refresh, points, rotation, List.copyOf(tabs), List.copyOf(entries));
    }

    @Override
    public Type<SafariShopPayload> type() {
        return TYPE;
    }
}
