// Stand-in for Fabric API's FabricItemGroup: a creative tab builder for mods.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricItemGroup {
    private FabricItemGroup() {}

    public static CreativeModeTab.Builder builder() { return CreativeModeTab.builder(null, -1); }
}
