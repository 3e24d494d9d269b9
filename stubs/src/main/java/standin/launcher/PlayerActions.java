// Launcher part (stands in for the game's handling of a player's items, moves damage, hunger and death, and for the vanilla give, loot give, tp, kill and gamemode commands): console actions.
package standin.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * What a player does with items and where they go, as the game handles it:
 * <ul>
 * <li>{@code give <player> <item>[custom_data={...}] [<count>]}: the item, with that custom data if given, goes into the
 * inventory (as the vanilla command);</li>
 * <li>{@code loot give <player> loot <table>}: the loot table is rolled where the command runs and what fits goes into
 * the inventory (as the vanilla command);</li>
 * <li>{@code use item <player> [<item>] [at <x> <y> <z>]}: the player uses the item in their main hand (first picking
 * the hotbar slot holding {@code <item>}, if named, and turning to look at the top of the block at x y z, if given):
 * nothing while it cools down, then the loaders' use-item events, then the item's use, whose resulting stack goes
 * back into the hand;</li>
 * <li>{@code tp <player> <x> <y> <z> [<dimension>]}: the player moves there; the blocks they then stand in act on
 * them each tick (a portal, say);</li>
 * <li>{@code kill <player>}: the player dies (the loaders' death events), then respawns at world spawn, keeping
 * the inventory;</li>
 * <li>{@code damage <player> <amount> [<damage type>]}: damage reaches the player (the loaders' damage events may refuse it);</li>
 * <li>{@code exhaust <player> <amount>}: the player tires (as sprinting or jumping does), which costs saturation, then food;</li>
 * <li>{@code op <player>}: the player becomes an operator (permission level 4), as the game's {@code /op} does;</li>
 * <li>{@code gamemode <mode> <player>}; {@code where <player>} (place and biome); {@code inventory <player>}.</li>
 * </ul>
 */
final class PlayerActions {
    private PlayerActions() {}

    static void register(Console console) {
        console.register("give", "<player> <item>[custom_data={<key>:<value>,...}] [<count>]", call -> {
            ServerPlayer player = call.player(0);
            String[] typed = call.arg(1).split("\\[custom_data=|\\[minecraft:custom_data=", 2);
            Item item = item(typed[0]);
            int count = call.has(2) ? call.intArg(2) : 1;
            ItemStack stack = new ItemStack(item, count);
            if (typed.length == 2) {
                // The item's custom data, as the vanilla command reads an item argument's components.
                if (!typed[1].endsWith("]")) throw new Console.Failure("Expected ']' after the item's components");
                CompoundTag data = new CompoundTag();
                WorldActions.merge(typed[1].substring(0, typed[1].length() - 1), data);
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
            }
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            call.print("Gave " + count + " [" + new ItemStack(item).getHoverName().getString() + "] to " + name(player));
        });
        console.register("loot give", "<player> loot <table>", call -> {
            ServerPlayer player = call.player(0);
            if (!call.arg(1).equals("loot")) throw new Console.Failure("Expected 'loot' after the player");
            MinecraftServer server = call.console().server;
            LootTable table = server.registryAccess().registryOrThrow(Registries.LOOT_TABLE).get(ResourceLocation.parse(call.arg(2)));
            if (table == null) throw new Console.Failure("Unknown loot table: " + call.arg(2));
            // Rolled where the command runs: at its player after `execute as`, else at the console's place, world spawn.
            ServerLevel level = call.executor() != null ? call.executor().serverLevel() : server.overworld();
            Vec3 origin = call.executor() != null ? call.executor().position() : Vec3.atBottomCenterOf(level.getSharedSpawnPos());
            List<ItemStack> given = new ArrayList<>();
            for (ItemStack stack : table.getRandomItems(new LootContext(level, origin, level.getRandom()))) {
                if (player.getInventory().add(stack.copy())) given.add(stack);
            }
            call.print(given.size() == 1 ? "Dropped " + given.getFirst().getCount() + " [" + given.getFirst().getHoverName().getString() + "]"
                    : "Dropped " + given.size() + " items");
        });
        console.register("use item", "<player> [<item>] [at <x> <y> <z>]", call -> {
            ServerPlayer player = call.player(0);
            int at = call.args().indexOf("at");
            if (call.has(1) && at != 1) select(player, item(call.arg(1)));
            if (at > 0) lookAt(player, BlockActions.pos(call, at + 1));
            String held = player.getMainHandItem().getHoverName().getString();
            call.print("* " + name(player) + " used " + held + ": " + useItem(player));
        });
        console.register("tp", "<player> <x> <y> <z> [<dimension>]", call -> {
            ServerPlayer player = call.player(0);
            ServerLevel level = call.has(4)
                    ? call.console().server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(call.arg(4))))
                    : player.serverLevel();
            if (level == null) throw new Console.Failure("Unknown dimension: " + call.arg(4));
            player.teleportTo(level, coordinate(call, 1), coordinate(call, 2), coordinate(call, 3), player.getYRot(), player.getXRot());
            call.print("Teleported " + name(player) + " to " + where(player));
        });
        console.register("kill", "<player>", call -> {
            ServerPlayer player = call.player(0);
            DamageSource source = new DamageSource(DamageTypes.GENERIC_KILL, null, null);
            if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, source)).isCanceled()) {
                call.print("* " + name(player) + " did not die (the death was cancelled)");
                return;
            }
            call.print("* " + name(player) + " was killed");
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, source);
            // The player clicks Respawn: back at world spawn, inventory kept.
            ServerLevel overworld = call.console().server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
            call.print("* " + name(player) + " respawned at " + where(player));
        });
        console.register("op", "<player>", call -> {
            ServerPlayer player = call.player(0);
            call.console().server.getPlayerList().op(player.getGameProfile());
            call.print("Made " + name(player) + " a server operator");
        });
        console.register("gamemode", "survival|creative|adventure|spectator <player>", call -> {
            GameType mode;
            try {
                mode = GameType.valueOf(call.arg(0).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new Console.Failure("Unknown game mode: " + call.arg(0));
            }
            ServerPlayer player = call.player(1);
            player.setGameMode(mode);
            call.print("Set " + name(player) + "'s game mode to " + call.arg(0).toLowerCase(Locale.ROOT));
        });
        console.register("damage", "<player> <amount> [<damage type>]", call -> {
            ServerPlayer player = call.player(0);
            ResourceKey<DamageType> type = ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.withDefaultNamespace(call.has(2) ? call.arg(2) : "generic"));
            boolean hurt = player.hurt(new DamageSource(type, null, null), call.intArg(1));
            call.print("* " + name(player) + (hurt ? " took " + call.intArg(1) + " damage" : " took no damage") + " (health " + player.getHealth() + ")");
        });
        console.register("exhaust", "<player> <amount>", call -> {
            ServerPlayer player = call.player(0);
            player.causeFoodExhaustion(call.intArg(1));
            FoodData food = player.getFoodData();
            call.print("* " + name(player) + ": food " + food.getFoodLevel() + ", saturation " + food.getSaturationLevel()
                    + ", exhaustion " + food.getExhaustionLevel());
        });
        console.register("where", "<player>", call -> {
            ServerPlayer player = call.player(0);
            String biome = player.level().getBiome(player.blockPosition()).unwrapKey().map(k -> k.location().toString()).orElse("?");
            call.print(name(player) + " is at " + where(player) + ", biome " + biome);
        });
        console.register("inventory", "<player>", call -> {
            Inventory inventory = call.player(0).getInventory();
            call.print("Inventory of " + name(call.player(0)) + " (holding slot " + inventory.selected + "):");
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (stack.isEmpty()) continue;
                CustomData data = stack.get(DataComponents.CUSTOM_DATA);
                call.print("  " + slot + ": " + stack + (data == null ? "" : " " + data.copyTag()));
            }
        });
    }

    private static String useItem(ServerPlayer player) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return "pass";
        InteractionResultHolder<ItemStack> fabric = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        if (fabric.getResult() != InteractionResult.PASS) return fabric.getResult().name().toLowerCase(Locale.ROOT);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return "cancelled";
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult().name().toLowerCase(Locale.ROOT);
    }

    /** The player turns to look at the middle of the block's top face. */
    private static void lookAt(ServerPlayer player, BlockPos pos) {
        Vec3 look = new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5).subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z))));
    }

    /** The player picks the hotbar slot holding the item. */
    private static void select(ServerPlayer player, Item item) {
        for (int slot = 0; slot < 9; slot++) {
            if (player.getInventory().getItem(slot).is(item)) {
                player.getInventory().selected = slot;
                return;
            }
        }
        throw new Console.Failure(name(player) + " has no " + BuiltInRegistries.ITEM.getKey(item) + " on the hotbar");
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new Console.Failure("Unknown item '" + id + "'");
        return BuiltInRegistries.ITEM.get(key);
    }

    /** A coordinate, or {@code ~} / {@code ~n} relative to the player's. */
    private static double coordinate(Console.Call call, int index) {
        String word = call.arg(index);
        ServerPlayer player = call.player(0);
        double here = index == 1 ? player.getX() : index == 2 ? player.getY() : player.getZ();
        try {
            if (word.startsWith("~")) return here + (word.length() == 1 ? 0 : Double.parseDouble(word.substring(1)));
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new Console.Failure("Invalid coordinate '" + word + "'");
        }
    }

    private static String where(ServerPlayer player) {
        return String.format(Locale.ROOT, "%.1f, %.1f, %.1f in %s", player.getX(), player.getY(), player.getZ(), player.level().dimension().location());
    }

    private static String name(ServerPlayer player) { return player.getGameProfile().getName(); }
}
