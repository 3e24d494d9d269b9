package dev.telvitor.common.cobblemonsafari.entity;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;
import dev.telvitor.common.cobblemonsafari.egg.SafariNestEntity;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * The mod's own entity types — currently just the nest. {@link #register} hands each type
 * to the loader's registrar and keeps the handle for later lookups.
 */
public final class SafariEntities {

    public static final ResourceLocation SAFARI_NEST_ID = CobblemonSafari.id("safari_nest");

    private static final float NEST_WIDTH = 0.8F;

    private static final float NEST_HEIGHT = 0.5F;

    /**
     * Measured in chunks, so 8 means clients within about 128 blocks are sent the nest.
     */
    private static final int NEST_TRACKING_RANGE_CHUNKS = 8;

    /** The nest never moves, so it is never re-sent on a fixed interval. */
    private static final int NEST_UPDATE_INTERVAL = Integer.MAX_VALUE;

    /**
     * Null until register runs. Read it through safariNest(), which throws rather than return
     * null.
     */
    private static EntityType<SafariNestEntity> safariNest;

    private SafariEntities() {
    }

    /**
     * Register the entity types.
     *
     * @param registrar id + type registration through the platform adapter
     */
    public static void register(BiConsumer<ResourceLocation, EntityType<?>> registrar) {
        // The field is set before the registrar is called, so later lookups return the same object
        // that was registered.
        safariNest = EntityType.Builder.of(SafariNestEntity::new, MobCategory.MISC)
                .sized(NEST_WIDTH, NEST_HEIGHT)
                .clientTrackingRange(NEST_TRACKING_RANGE_CHUNKS)
                .updateInterval(NEST_UPDATE_INTERVAL)
                .fireImmune()
                .build(SAFARI_NEST_ID.toString());
        registrar.accept(SAFARI_NEST_ID, safariNest);
    }

    /**
     * @return the nest entity type
     * @throws IllegalStateException if accessed before {@link #register}
     */
    public static EntityType<SafariNestEntity> safariNest() {
        if (safariNest == null) {
            throw new IllegalStateException("SafariEntities.register was never called");
        }
        return safariNest;
    }
}
