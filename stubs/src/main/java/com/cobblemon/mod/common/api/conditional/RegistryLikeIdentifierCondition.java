// Stand-in for the Pokémon mod's RegistryLikeIdentifierCondition: fits the holder of one id.
package com.cobblemon.mod.common.api.conditional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public record RegistryLikeIdentifierCondition<T>(ResourceLocation identifier) implements RegistryLikeCondition<T> {
    @Override public boolean fits(Holder<T> holder) { return holder.is(identifier); }
}
