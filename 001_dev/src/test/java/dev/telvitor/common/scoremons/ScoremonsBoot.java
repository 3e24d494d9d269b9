package dev.telvitor.common.scoremons;

import java.nio.file.Path;

import standin.launcher.Launcher;

/** Boots Scoremons as the launcher does (mixins applied, entrypoint called) in a server folder and runs console lines. */
public final class ScoremonsBoot {

    private ScoremonsBoot() {}

    public static String run(Path serverDir, String... lines) throws Exception {
        return Launcher.run(String.join("\n", lines), "--gameDir", serverDir.toString());
    }

    /** A stat's value in the last "stats <player>" listing of the output. */
    public static int stat(String output, String player, String name) {
        int listing = output.lastIndexOf("Statistics of " + player + ":");
        int row = output.indexOf("  " + name + ": ", listing);
        if (listing < 0 || row < 0) throw new AssertionError("No " + name + " of " + player + " in:\n" + output);
        int start = row + name.length() + 4;
        int end = output.indexOf('\n', start);
        return Integer.parseInt(output.substring(start, end).strip().replace(",", ""));
    }
}
