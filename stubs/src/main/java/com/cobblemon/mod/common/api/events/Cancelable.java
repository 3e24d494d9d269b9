// Stand-in for the Pokémon mod's Cancelable: an event that a listener may cancel.
package com.cobblemon.mod.common.api.events;

public abstract class Cancelable {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }

    public void cancel() { canceled = true; }
}
