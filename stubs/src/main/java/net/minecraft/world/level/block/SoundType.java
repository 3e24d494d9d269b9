// Stand-in for Minecraft's SoundType: a block's sounds, volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GLASS = of("glass");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    /**
     * The step and place sounds are dropped here, unlike Minecraft, which keeps and returns all
     * five.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound,
            SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(String material) {
        return new SoundType(1.0F, 1.0F, event(material, "break"), event(material, "step"), event(material, "place"), event(material, "hit"),
                event(material, "fall"));
    }

    private static SoundEvent event(String material, String action) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + material + "." + action));
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getBreakSound() { return breakSound; }

    public SoundEvent getHitSound() { return hitSound; }

    public SoundEvent getFallSound() { return fallSound; }
}
