// Stand-in for Minecraft's EntityType: an entity kind that makes entities of its class.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F).build("lightning_bolt");

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final boolean fireImmune;
    private final String name;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean fireImmune, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
        this.name = name;
    }

    public T create(Level level) { return factory.create(this, level); }

    public MobCategory getCategory() { return category; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public boolean fireImmune() { return fireImmune; }

    public Component getDescription() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        ResourceLocation named = id != null ? id : ResourceLocation.parse(name);
        return Component.translatable("entity." + named.getNamespace() + "." + named.getPath().replace('/', '.'));
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * These two ignore their argument and change nothing here, while the game's builder stores
         * the tracking range and update interval on the type.
         */
        public Builder<T> clientTrackingRange(int chunks) { return this; }

        public Builder<T> updateInterval(int ticks) { return this; }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> build(String name) { return new EntityType<>(factory, category, width, height, fireImmune, name); }
    }
}
