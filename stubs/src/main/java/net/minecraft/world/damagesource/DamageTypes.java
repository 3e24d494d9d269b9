// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");

    /** The vanilla data's damage type tags that the mods ask about. */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.BYPASSES_INVULNERABILITY, Set.of(FELL_OUT_OF_WORLD, GENERIC_KILL));

    private DamageTypes() {}

    /**
     * Any tag but bypasses_invulnerability holds no type in this stub, while the game takes tag
     * members from the loaded data.
     */
    static boolean isIn(ResourceKey<DamageType> type, TagKey<DamageType> tag) { return TAGS.getOrDefault(tag, Set.of()).contains(type); }

    private static ResourceKey<DamageType> key(String path) { return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path)); }
}
