// Stand-in for Minecraft's CommandBuildContext: registry access handed to command registration (unused by the mods).
package net.minecraft.commands;

public interface CommandBuildContext {
}
