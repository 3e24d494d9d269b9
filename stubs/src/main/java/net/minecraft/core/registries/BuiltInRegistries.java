// Stand-in for Minecraft's built-in registries.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final Registry<ResourceLocation> CUSTOM_STAT = create("custom_stat");
    /**
     * A plain registry here, unlike Minecraft, whose block, fluid and entity type registries are
     * defaulted ones that fall back to air, empty and pig for an unknown id.
     */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new DefaultedRegistry<>("minecraft:air", Registries.ITEM);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    /** The items' default (air) is registered as the game's bootstrap does, before anything looks an item up. */
    private static final Item AIR = Items.AIR;
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create("block_entity_type");
    public static final Registry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = create("worldgen/density_function_type");
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = create("worldgen/structure_type");
    public static final Registry<Feature<?>> FEATURE = create("worldgen/feature");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create("entity_type");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create("creative_mode_tab");
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = create("trigger_type");

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(String path) {
        return new Registry<>(ResourceKey.<T>createRegistryKey(ResourceLocation.withDefaultNamespace(path)));
    }
}
