// Stand-in for Minecraft's DisplayInfo: how an advancement shows (its title, whether it is announced).
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component getTitle, boolean shouldAnnounceChat) {
}
