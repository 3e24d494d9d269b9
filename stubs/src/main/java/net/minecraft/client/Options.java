// Stand-in for Minecraft's Options: the client's settings the mods read (the HUD hidden or shown).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
