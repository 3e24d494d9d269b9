// Stand-in for Fabric API's PlayerBlockBreakEvents: BEFORE may cancel a player's block break (false cancels).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric API also has AFTER and CANCELED block-break events, but this stub has only BEFORE.
 */
public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = EventFactory.createArrayBacked(Before.class, listeners -> (level, player, pos, state, blockEntity) -> {
        for (Before l : listeners) if (!l.beforeBlockBreak(level, player, pos, state, blockEntity)) return false;
        return true;
    });

    private PlayerBlockBreakEvents() {}

    @FunctionalInterface public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
