// Launcher part (stands in for the game's handling of a player placing, using, hitting and breaking blocks, and of explosions): console actions.
package standin.launcher;

import java.util.Locale;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * {@code place <player> <block> <x> <y> <z> [<looking>]}: the player, looking north, south, east or west (south by
 * default), places the block on top of the block below the position, as its block item would (the block's placement
 * state). {@code use <player> <x> <y> <z> [sneaking]}: the player (sneaking, if so) uses the block with the item in their main
 * hand, as the game does: the loaders' use-block events first, then the block's use with the item, then (if it passes to the default)
 * its use without one. {@code break <player> <x> <y> <z>}: the player breaks the block (the loaders' break events may
 * refuse it); {@code attack ...}: the player hits it (a left click); {@code explode <player> [<radius>]}: TNT goes off
 * at the player's feet (radius 4 by default); {@code block <player> <x> <y> <z>}: the block there, in the player's level.
 * A coordinate is a whole number, or {@code ~} / {@code ~n}: the player's own (plus n).
 */
final class BlockActions {
    private BlockActions() {}

    static void register(Console console) {
        console.register("place", "<player> <block> <x> <y> <z> [north|south|east|west]", call -> {
            ServerPlayer player = call.player(0);
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(call.arg(1)));
            if (block == null || BuiltInRegistries.BLOCK.getKey(block) == null) throw new Console.Failure("Unknown block: " + call.arg(1));
            BlockPos pos = pos(call, 2);
            Direction looking = Direction.SOUTH;
            if (call.has(5)) {
                looking = Direction.valueOf(call.arg(5).toUpperCase(Locale.ROOT));
                if (looking.getAxis() == Direction.Axis.Y) throw new Console.Failure("Not a horizontal direction: " + call.arg(5));
            }
            player.setYRot(looking.toYRot());
            Level level = player.level();
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false);
            BlockState state = block.getStateForPlacement(new BlockPlaceContext(new UseOnContext(level, player, InteractionHand.MAIN_HAND, hit)));
            if (state == null) throw new Console.Failure(call.arg(1) + " cannot be placed there");
            // On Fabric a player places a block by using its item on the block below, which the use hook decides first.
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block));
            InteractionResult fabric = UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            // NeoForge's place event (Fabric has none): cancelled, the block is not placed.
            if (fabric == InteractionResult.FAIL || NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) {
                call.print("* " + player.getName().getString() + " could not place " + call.arg(1) + " at " + pos.toShortString());
                return;
            }
            level.setBlock(pos, state, 3);
            call.print("* " + player.getName().getString() + " placed " + call.arg(1) + " at " + pos.toShortString());
        });
        console.register("break", "<player> <x> <y> <z>", call -> {
            ServerPlayer player = call.player(0);
            BlockPos pos = pos(call, 1);
            Level level = player.level();
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) throw new Console.Failure("There is no block at " + pos.toShortString());
            String who = player.getName().getString();
            String block = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            // The loaders' break events (NeoForge's first, as the game posts it before the break starts); either refuses it.
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()
                    || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos))) {
                call.print("* " + who + " could not break " + block + " at " + pos.toShortString());
                return;
            }
            level.removeBlock(pos, false);
            call.print("* " + who + " broke " + block + " at " + pos.toShortString());
        });
        console.register("attack", "<player> <x> <y> <z>", call -> {
            ServerPlayer player = call.player(0);
            BlockPos pos = pos(call, 1);
            // A left click on the block: the block state's attack, as the game's start of breaking calls it.
            player.level().getBlockState(pos).attack(player.level(), pos, player);
            call.print("* " + player.getName().getString() + " hit the block at " + pos.toShortString() + ", now " + player.level().getBlockState(pos));
        });
        console.register("explode", "<player> [<radius>]", call -> {
            ServerPlayer player = call.player(0);
            float radius = call.has(1) ? call.intArg(1) : 4;
            Explosion explosion = player.level().explode(null, player.getX(), player.getY(), player.getZ(), radius);
            call.print("* An explosion at " + player.blockPosition().toShortString() + " in " + player.level().dimension().location()
                    + " destroyed " + explosion.getToBlow().size() + " block(s)");
        });
        console.register("block", "<player> <x> <y> <z>", call -> {
            BlockPos pos = pos(call, 1);
            Level level = call.player(0).level();
            BlockEntity blockEntity = level.getBlockEntity(pos);
            call.print("* At " + pos.toShortString() + " in " + level.dimension().location() + ": " + level.getBlockState(pos)
                    + (blockEntity == null ? "" : " with " + blockEntity.saveWithoutMetadata(level.registryAccess())));
        });
        console.register("use", "<player> <x> <y> <z> [sneaking]", call -> {
            ServerPlayer player = call.player(0);
            BlockPos pos = pos(call, 1);
            Level level = player.level();
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            if (call.has(4) && !call.arg(4).equals("sneaking")) throw new Console.Failure("Expected 'sneaking' after the coordinates");
            // Sneaking (a secondary use) only while this use lasts.
            player.setShiftKeyDown(call.has(4));
            String result = use(player, level, hit);
            player.setShiftKeyDown(false);
            call.print("* " + player.getName().getString() + " used the block at " + pos.toShortString() + ": " + result);
        });
    }

    /** The block position of the three words from index on: whole numbers, or {@code ~} / {@code ~n} from the player's feet (the call's first word). */
    static BlockPos pos(Console.Call call, int index) {
        BlockPos feet = call.player(0).blockPosition();
        int[] at = new int[3];
        for (int axis = 0; axis < 3; axis++) {
            String word = call.arg(index + axis);
            int here = axis == 0 ? feet.getX() : axis == 1 ? feet.getY() : feet.getZ();
            try {
                at[axis] = word.startsWith("~") ? here + (word.length() == 1 ? 0 : Integer.parseInt(word.substring(1))) : Integer.parseInt(word);
            } catch (NumberFormatException e) {
                throw new Console.Failure("Invalid block coordinate '" + word + "'");
            }
        }
        return new BlockPos(at[0], at[1], at[2]);
    }

    private static String use(ServerPlayer player, Level level, BlockHitResult hit) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        InteractionResult fabric = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (fabric != InteractionResult.PASS) return fabric.name().toLowerCase(Locale.ROOT);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos()));
        if (event.isCanceled()) return "cancelled";
        BlockState state = level.getBlockState(hit.getBlockPos());
        ItemStack stack = player.getItemInHand(hand);
        ItemInteractionResult withItem = state.useItemOn(stack, level, player, hand, hit);
        if (withItem != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) return withItem.name().toLowerCase(Locale.ROOT);
        return state.useWithoutItem(level, player, hit).name().toLowerCase(Locale.ROOT);
    }
}
