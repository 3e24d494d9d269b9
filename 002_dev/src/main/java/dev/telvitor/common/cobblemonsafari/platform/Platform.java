package dev.telvitor.common.cobblemonsafari.platform;

/**
 * Holds the loader's {@link PlatformAdapter}, so common code reaches the loader through one place.
 */
public final class Platform {

    /**
     * Null until the loader's entry point hands its adapter to CobblemonSafari.init.
     */
    private static PlatformAdapter adapter;

    private Platform() {}

    public static void set(PlatformAdapter adapter) {
        Platform.adapter = adapter;
    }

    /**
     * Fails fast rather than handing out a null adapter that would break later.
     */
    public static PlatformAdapter get() {
        if (adapter == null) {
            throw new IllegalStateException("CobblemonSafari.init was never called; no platform adapter is set");
        }
        return adapter;
    }
}
