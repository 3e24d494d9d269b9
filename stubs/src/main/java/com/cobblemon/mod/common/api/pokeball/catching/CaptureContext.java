// Stand-in for the Pokémon mod's CaptureContext: the result of a capture calculation.
package com.cobblemon.mod.common.api.pokeball.catching;

public record CaptureContext(int getNumberOfShakes, boolean isSuccessfulCapture, boolean isCriticalCapture) {
}
