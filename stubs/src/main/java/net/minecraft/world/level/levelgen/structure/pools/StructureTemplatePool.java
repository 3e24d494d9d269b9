// Stand-in for Minecraft's StructureTemplatePool: a jigsaw pool, as the templates of its elements, in order.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplatePool {
    private final List<ResourceLocation> templates;

    public StructureTemplatePool(List<ResourceLocation> templates) { this.templates = List.copyOf(templates); }

    /** The templates of the pool's elements ("location" of each single element). */
    public List<ResourceLocation> templates() { return templates; }
}
