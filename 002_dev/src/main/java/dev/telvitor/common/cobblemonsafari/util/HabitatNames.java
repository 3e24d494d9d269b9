package dev.telvitor.common.cobblemonsafari.util;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Translation keys for habitat names: the mod's own biomes use a short habitat key, other biomes
 * their vanilla biome key.
 */
public final class HabitatNames {

	private static final String SHORT_KEY_PREFIX = "cobblemon_safari.habitat.";

	private HabitatNames() {
	}

	public static String key(final ResourceLocation biome) {
		// cobblemon_safari:x gives "cobblemon_safari.habitat.x". minecraft:plains gives the
		// vanilla "biome.minecraft.plains".
		if ("cobblemon_safari".equals(biome.getNamespace())) {
			return HabitatNames.SHORT_KEY_PREFIX + biome.getPath();
		}
		return Util.makeDescriptionId("biome", biome);
	}

	public static Component name(final ResourceLocation biome) {
		return Component.translatable(HabitatNames.key(biome));
	}
}
