// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");

    private DamageTypes() {}

    private static ResourceKey<DamageType> key(String path) { return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(path)); }
}
