/*
 * Holds the payload reference exactly as received, and a new payload replaces the old one. dex()
 * returns null before the first payload and after clear.
 */
package dev.telvitor.common.cobblemonsafari.client;

import dev.telvitor.common.cobblemonsafari.network.SafariDexPayload;

// Latest safari dex snapshot received from the server.
public final class DexClientState {

    private static SafariDexPayload dex;

    private DexClientState() {}

    public static void onDex(SafariDexPayload payload) {
        dex = payload;
    }

    public static void clear() {
        dex = null;
    }

    public static SafariDexPayload dex() {
        return dex;
    }
}
