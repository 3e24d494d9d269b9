// Stand-in for the Pokémon mod's MoveSet: the (up to four) moves a Pokémon knows.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.List;

public class MoveSet {
    private final List<Move> moves = new ArrayList<>();

    public List<Move> getMoves() { return moves; }
}
