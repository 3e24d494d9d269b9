// Stand-in for Minecraft's MobEffects: the vanilla effects the mods use.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect(ResourceLocation.withDefaultNamespace("glowing")));
    public static final Holder<MobEffect> INVISIBILITY = Holder.direct(new MobEffect(ResourceLocation.withDefaultNamespace("invisibility")));

    private MobEffects() {}
}
