// Stand-in for the Pokémon mod's RegistryLikeTagCondition: fits holders in a tag.
package com.cobblemon.mod.common.api.conditional;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

public record RegistryLikeTagCondition<T>(TagKey<T> tag) implements RegistryLikeCondition<T> {
    @Override public boolean fits(Holder<T> holder) { return holder.is(tag); }
}
