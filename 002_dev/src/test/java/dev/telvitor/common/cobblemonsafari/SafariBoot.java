package dev.telvitor.common.cobblemonsafari;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import standin.launcher.Launcher;

/** Boots the mod on Fabric as {@code stubs/launch 002_dev} does, in a server folder, and runs console lines. */
public final class SafariBoot {
    private SafariBoot() {}

    public static String run(Path serverDir, String... lines) throws Exception {
        return Launcher.run(String.join("\n", lines), "--gameDir", serverDir.toString());
    }

    /** Each expected line is printed, in this order. */
    public static void assertLines(String out, String... expected) {
        int from = 0;
        for (String line : expected) {
            int at = out.indexOf(line, from);
            assertTrue(at >= 0, "missing, in order: " + line + "\n" + out);
            from = at + line.length();
        }
    }
}
