// Stand-in for the Pokémon mod's SpawnSelectionData: what the selection step knew when it picked a detail.
package com.cobblemon.mod.common.api.spawning.selection;

public final class SpawnSelectionData {
    public static final SpawnSelectionData EMPTY = new SpawnSelectionData();

    private SpawnSelectionData() {}
}
