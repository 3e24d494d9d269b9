// Stand-in for the Pokémon mod's Species: a species' name and labels.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final String name;
    private final Set<String> labels;

    public Species(String name, Set<String> labels) {
        this.name = name;
        this.labels = labels;
    }

    public String getName() { return name; }

    public Set<String> getLabels() { return labels; }

    public ResourceLocation getResourceIdentifier() {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", name.toLowerCase());
    }

    /** The species name in the game's language; the stand-in has no species lang file, so the name is the fallback. */
    public MutableComponent getTranslatedName() {
        String lower = name.toLowerCase();
        return Component.translatableWithFallback("cobblemon.species." + lower + ".name",
                Character.toUpperCase(lower.charAt(0)) + lower.substring(1));
    }
}
