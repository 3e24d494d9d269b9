// Stand-in for NeoForge's NeoForge: the game event bus, on the served net.neoforged:bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** Game events; mod-bus events belong on each mod's bus, so they are refused here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod bus event and cannot be posted or listened to on NeoForge.EVENT_BUS");
                }
            })
            .build();

    private NeoForge() {}
}
