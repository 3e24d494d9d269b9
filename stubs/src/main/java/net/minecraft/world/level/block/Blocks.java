// Stand-in for Minecraft's Blocks: the vanilla blocks the mods name, registered under their ids with their block items.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * Unlike in Minecraft, cactus, magma, cobweb, the nether portal, snow and others are not blocks of
 * their own kinds with set strength and sounds. Most blocks here are plain Blocks with default
 * properties, so they have zero strength and do nothing when an entity walks into them.
 */
public final class Blocks {
    /** Air has its own item, fluids come in buckets, fire and the portal have none; cocoa beans, sweet berries and a powder snow bucket place the rest. */
    private static final Set<String> NO_BLOCK_ITEM = Set.of("air", "water", "lava", "fire", "nether_portal", "cocoa", "sweet_berry_bush", "powder_snow");

    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air().noCollission()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of()));
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of()));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block BEE_NEST = register("bee_nest", new Block(BlockBehaviour.Properties.of()));
    public static final Block COCOA = register("cocoa", new Block(BlockBehaviour.Properties.of()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of()));
    public static final Block HAY_BLOCK = register("hay_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block SANDSTONE = register("sandstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BONE_BLOCK = register("bone_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new SnowyDirtBlock(BlockBehaviour.Properties.of()));
    public static final Block SNOW = register("snow", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block VINE = register("vine", new VineBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block WITHER_ROSE = register("wither_rose", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block WATER = register("water", new LiquidBlock(() -> Fluids.WATER, BlockBehaviour.Properties.of()));
    public static final Block FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LAVA = register("lava", new LiquidBlock(() -> Fluids.LAVA, BlockBehaviour.Properties.of()));

    private Blocks() {}

    /** Each block has its block item of the same id, except those that the game gives none or one of another name. */
    private static Block register(String id, Block block) {
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
        // Items are registered alongside their blocks here, so loading this class fills the item
        // registry too; in Minecraft each block item is registered by the items class.
        if (!NO_BLOCK_ITEM.contains(id)) Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new BlockItem(block, new Item.Properties()));
        return block;
    }
}
