// Stand-in for NeoForge's IPayloadContext: who a payload came to or from, and the main thread to run its work on.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving client's player, or the server player who sent the payload. */
    Player player();

    /** Runs the work on the main thread; payloads are handled on it here, so the work runs now. */
    default CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, Runnable::run); }
}
