// Stand-in for Minecraft's NarrationElementOutput: what an element gives the narrator to read.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
