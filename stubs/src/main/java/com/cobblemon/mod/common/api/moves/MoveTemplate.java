// Stand-in for the Pokémon mod's MoveTemplate: a move as it is known in general, by name.
package com.cobblemon.mod.common.api.moves;

public record MoveTemplate(String getName) {
}
