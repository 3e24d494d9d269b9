// Stand-in for Minecraft's RegistryLayer: the layers of the server's registries.
package net.minecraft.server;

public enum RegistryLayer { STATIC, WORLDGEN, DIMENSIONS, RELOADABLE }
