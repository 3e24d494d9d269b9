// Stand-in for the Pokémon mod's Seat: one seat of a mount.
package com.cobblemon.mod.common.api.riding;

public record Seat() {
}
