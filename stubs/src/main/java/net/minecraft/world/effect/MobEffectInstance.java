// Stand-in for Minecraft's MobEffectInstance: an effect with its remaining duration in ticks.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }
}
