// Stand-in for Minecraft's HolderLookup: access to the registries, as passed to saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a save or load may look values up in. */
    interface Provider {}
}
