// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client's player joins or leaves a server.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves the server it was on. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
