// Stand-in for NeoForge's OnDatapackSyncEvent: data packs are sent to one joining player, or (player null) to all after a reload.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() { return playerList; }

    /** The joining player, or null when every player is synced after a reload. */
    public ServerPlayer getPlayer() { return player; }
}
