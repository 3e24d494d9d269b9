// Stand-in for Minecraft's Util: worker pools and description ids.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.resources.ResourceLocation;

public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors() - 1), daemon("Worker-Main"));
    private static final ExecutorService IO = Executors.newCachedThreadPool(daemon("IO-Worker"));

    private Util() {}

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** Milliseconds the game would have spent on the ticks that the stand-in ran at once. */
    private static volatile long tickedMillis;

    /** Milliseconds of a monotonic clock; each server tick moves it on by the 50 ms a tick lasts in the game. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L + tickedMillis; }

    /** A server tick ran. */
    public static void tickRan() { tickedMillis += 50; }

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }

    public static ExecutorService ioPool() { return IO; }

    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
