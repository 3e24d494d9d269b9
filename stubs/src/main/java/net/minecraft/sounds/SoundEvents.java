// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mods play.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = event("item.chorus_fruit.teleport");
    public static final SoundEvent ENDER_DRAGON_FLAP = event("entity.ender_dragon.flap");
    public static final SoundEvent FIRE_EXTINGUISH = event("block.fire.extinguish");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(event("block.note_block.chime"));
    public static final SoundEvent PLAYER_LEVELUP = event("entity.player.levelup");
    public static final SoundEvent PLAYER_SPLASH = event("entity.player.splash");
    public static final SoundEvent PLAYER_SPLASH_HIGH_SPEED = event("entity.player.splash.high_speed");
    public static final SoundEvent TURTLE_EGG_CRACK = event("entity.turtle.egg_crack");
    public static final SoundEvent TURTLE_EGG_HATCH = event("entity.turtle.egg_hatch");
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = Holder.direct(event("entity.wind_charge.wind_burst"));
    public static final Holder<SoundEvent> TRIDENT_RIPTIDE_1 = Holder.direct(event("item.trident.riptide_1"));

    private SoundEvents() {}

    private static SoundEvent event(String path) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path)); }
}
