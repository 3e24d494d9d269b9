// Stand-in for NeoForge's RegisterGuiLayersEvent: mods add HUD layers, in drawing order.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final LinkedHashMap<ResourceLocation, LayeredDraw.Layer> layers;

    /** The HUD's layers by id, in drawing order (the last is drawn on top). */
    public RegisterGuiLayersEvent(LinkedHashMap<ResourceLocation, LayeredDraw.Layer> layers) { this.layers = layers; }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalArgumentException("GUI layer " + id + " is already registered");
    }
}
