package dev.telvitor.common.cobblemonsafari.session;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Where a player stood before entering the Safari, and so where leaving sends them back.
 *
 * <p>The level is kept as its key rather than the level itself, so a saved point still resolves
 * after a restart, and a level that is gone simply fails to resolve.
 *
 * @param dimensionKey the level the player stood in
 * @param x the player's x
 * @param y the player's feet height
 * @param z the player's z
 * @param yaw the direction the player faced
 * @param pitch the player's head tilt
 */
public record ReturnPoint(ResourceKey<Level> dimensionKey, double x, double y, double z, float yaw, float pitch) {
    /** @return the player's current level, position and facing */
    public static ReturnPoint of(ServerPlayer player) {
        return new ReturnPoint(player.level().dimension(), player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot());
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The level is stored by its id, e.g. "minecraft:overworld". Renaming any of these tag
        // keys breaks return points that are already saved.
        tag.putString("dimension", dimensionKey.location().toString());
        tag.putDouble("x", x);
        tag.putDouble("y", y);
        tag.putDouble("z", z);
        tag.putFloat("yaw", yaw);
        tag.putFloat("pitch", pitch);
        return tag;
    }

    @Nullable
    static ReturnPoint load(CompoundTag tag) {
        String stored = tag.getString("dimension");
        // A missing dimension tag reads as an empty string. Such a point, or one that does not
        // parse, yields null, and leaving then ends at world spawn.
        ResourceLocation dimension = stored.isEmpty() ? null : ResourceLocation.tryParse(stored);
        if (dimension == null) return null;
        return new ReturnPoint(ResourceKey.create(Registries.DIMENSION, dimension),
                tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"),
                tag.getFloat("yaw"), tag.getFloat("pitch"));
    }
}
