// Stand-in for Minecraft's ContextAwarePredicate: conditions on the player (accepted, not checked here).
package net.minecraft.advancements.critereon;

public final class ContextAwarePredicate {
}
