package dev.telvitor.common.cobblemonsafari.capture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Remembers which Pokémon came out of the water. The {@code angler} capture mark reads it.
 */
public final class FishedTracker {

    /** How many Pokémon are remembered before the oldest is forgotten. */
    private static final int MEMORY = 256;

    /**
     * Insertion order, not access order: remembering an id again does not refresh it. The 257th
     * distinct id evicts the first.
     */
    private static final Map<UUID, Boolean> FISHED = new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, Boolean> eldest) {
            return size() > MEMORY;
        }
    };

    private FishedTracker() {
    }

    /** Remember a Pokémon as one that came out of the water. */
    public static void remember(UUID pokemonId) {
        FISHED.put(pokemonId, Boolean.TRUE);
    }

    /** Whether the captured Pokémon came out of the water. */
    public static boolean wasFished(UUID pokemonId) {
        // An id evicted past the limit reads as not fished.
        return FISHED.containsKey(pokemonId);
    }

    /** Clear the memory. */
    public static void reset() {
        FISHED.clear();
    }
}
