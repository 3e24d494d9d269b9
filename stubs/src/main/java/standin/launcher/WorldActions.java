// Launcher part (stands in for the vanilla time and weather commands): console actions.
package standin.launcher;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;

/**
 * The world's clock and sky, as the vanilla commands set them:
 * <ul>
 * <li>{@code time set <day|noon|night|midnight|<ticks>>}, {@code time add <ticks>}: every level's day time (levels
 * sharing the overworld's clock follow it);</li>
 * <li>{@code time query}: the overworld's day time and day;</li>
 * <li>{@code weather clear|rain|thunder}: the overworld's weather, which the other levels share.</li>
 * </ul>
 */
final class WorldActions {
    private static final Map<String, Long> TIMES = Map.of("day", 1000L, "noon", 6000L, "night", 13000L, "midnight", 18000L);

    private WorldActions() {}

    static void register(Console console) {
        console.register("time set", "day|noon|night|midnight|<ticks>", call -> {
            Long named = TIMES.get(call.arg(0));
            long time = named != null ? named : call.intArg(0);
            // As the vanilla command: the time of day changes, the day count stays.
            for (ServerLevel level : call.console().server.getAllLevels()) {
                level.setDayTime(level.getDayTime() - Math.floorMod(level.getDayTime(), 24000L) + time);
            }
            call.print("Set the time to " + time);
        });
        console.register("time add", "<ticks>", call -> {
            for (ServerLevel level : call.console().server.getAllLevels()) level.setDayTime(level.getDayTime() + call.intArg(0));
            call.print("Set the time to " + Math.floorMod(call.console().server.overworld().getDayTime(), 24000L));
        });
        console.register("time query", "", call -> {
            long time = call.console().server.overworld().getDayTime();
            call.print("The time is " + Math.floorMod(time, 24000L) + " (day " + time / 24000L + ", moon phase "
                    + call.console().server.overworld().getMoonPhase() + ")");
        });
        console.register("weather", "clear|rain|thunder", call -> {
            ServerLevel overworld = call.console().server.overworld();
            switch (call.arg(0)) {
                case "clear" -> overworld.setWeatherParameters(6000, 0, false, false);
                case "rain" -> overworld.setWeatherParameters(0, 6000, true, false);
                case "thunder" -> overworld.setWeatherParameters(0, 6000, true, true);
                default -> throw new Console.Failure("Unknown weather '" + call.arg(0) + "'");
            }
            call.print("Set the weather to " + (call.arg(0).equals("thunder") ? "rain & thunder" : call.arg(0)));
        });
    }
}
