// Stand-in for Minecraft's DataFixTypes: the kind of data a fixer upgrades (the stand-in upgrades nothing).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE
}
