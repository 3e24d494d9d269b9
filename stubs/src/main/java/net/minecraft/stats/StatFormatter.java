// Stand-in for Minecraft's StatFormatter: how a stat's value reads on the statistics screen.
package net.minecraft.stats;

public interface StatFormatter {
    StatFormatter DEFAULT = value -> String.format(java.util.Locale.ROOT, "%,d", value);
    StatFormatter TIME = value -> {
        double seconds = value / 20.0, minutes = seconds / 60.0, hours = minutes / 60.0, days = hours / 24.0;
        if (days > 0.5) return String.format(java.util.Locale.ROOT, "%.2f d", days);
        if (hours > 0.5) return String.format(java.util.Locale.ROOT, "%.2f h", hours);
        if (minutes > 0.5) return String.format(java.util.Locale.ROOT, "%.2f min", minutes);
        return seconds + " s";
    };

    String format(int value);
}
