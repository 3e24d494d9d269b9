package dev.telvitor.common.cobblemonsafari.spawn;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The four rarity buckets, each with its config {@link #bucket} key and the
 * display {@link #color} used for its label.
 */
public enum Rarity {
    COMMON("common", ChatFormatting.WHITE),
    UNCOMMON("uncommon", ChatFormatting.GREEN),
    RARE("rare", ChatFormatting.AQUA),
    /** The scarcest bucket. */
    ULTRA_RARE("ultra-rare", ChatFormatting.LIGHT_PURPLE);

    /** The bucket key as written in the spawn data. */
    public final String bucket;
    public final ChatFormatting color;

    Rarity(String bucket, ChatFormatting color) {
        this.bucket = bucket;
        this.color = color;
    }

    /**
     * The match is exact and case-sensitive. A null or unknown bucket falls through to RARE.
     */
    public static Rarity fromBucket(String bucket) {
        for (Rarity rarity : values()) {
            if (rarity.bucket.equals(bucket)) return rarity;
        }
        //unknown or missing bucket: falls back to RARE, never errors
        return RARE;
    }

    /** The localized, coloured {@code rarity.<name>} label of this bucket. */
    public Component displayName() {
        // The key uses the enum name, not the bucket. ULTRA_RARE gives
        // cobblemon_safari.rarity.ultra_rare, while its bucket is "ultra-rare".
        return Component.translatable(
                "cobblemon_safari.rarity." + name().toLowerCase(Locale.ROOT))
                .withStyle(color);
    }
}
