// Stand-in for Minecraft's LayeredRegistryAccess: the server's registries in layers (one composite here).
package net.minecraft.core;

public class LayeredRegistryAccess<T> {
    private final RegistryAccess composite;

    public LayeredRegistryAccess(RegistryAccess composite) { this.composite = composite; }

    public RegistryAccess compositeAccess() { return composite; }
}
