// Stand-in for Minecraft's BlockItem: an item that places its block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
        block.appendHoverText(stack, context, tooltip, flag);
    }

    @Override public String getDescriptionId() { return net.minecraft.Util.makeDescriptionId("block", net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block)); }
}
