// Stand-in for the Pokémon mod's RegistryLikeCondition: a registry id or tag (written "#ns:path") that a holder may fit.
package com.cobblemon.mod.common.api.conditional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface RegistryLikeCondition<T> {
    boolean fits(Holder<T> holder);

    /** Reads {@code "#ns:path"} as a tag condition, anything else as an id condition. */
    static <T> RegistryLikeCondition<T> parse(ResourceKey<? extends Registry<T>> registry, String text) {
        if (text.startsWith("#")) {
            TagKey<T> tag = TagKey.create(registry, ResourceLocation.parse(text.substring(1)));
            return new RegistryLikeTagCondition<>(tag);
        }
        return new RegistryLikeIdentifierCondition<>(ResourceLocation.parse(text));
    }
}
