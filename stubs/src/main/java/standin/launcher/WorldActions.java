// Launcher part (stands in for the vanilla time, weather, data and reload commands, an autosave of saved data, and a look at the ground and its structures): console actions.
package standin.launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The world's clock and sky, as the vanilla commands set them:
 * <ul>
 * <li>{@code time set <day|noon|night|midnight|<ticks>>}, {@code time add <ticks>}: every level's day time (levels
 * sharing the overworld's clock follow it);</li>
 * <li>{@code time query}: the overworld's day time and day;</li>
 * <li>{@code weather clear|rain|thunder}: the overworld's weather, which the other levels share;</li>
 * <li>{@code data merge block <x> <y> <z> {<key>:<value>,...}}: the block entity there (in the overworld, or the
 * level of the player running it) loads its saved data with these values merged in;</li>
 * <li>{@code saveddata <name>}: the overworld's saved data is written, as an autosave does, and the file of that
 * name ({@code world/data/<name>.dat}) is printed;</li>
 * <li>{@code surface <x> <z> [<dimension>]}: where the ground (or water) of a column of a level is topped;</li>
 * <li>{@code reload}: the data packs are read again (tags, loot tables, the Pokémon mod's data) and the loaders told;</li>
 * <li>{@code structures <x> <z> [<dimension>]}: the structures that start in the chunk of that column (loading it) or reach into it.</li>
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
        console.register("reload", "", call -> {
            call.print("Reloading!");
            call.console().server.reloadResources();
        });
        console.register("data merge block", "<x> <y> <z> {<key>:<value>,...}", call -> {
            ServerLevel level = call.executor() != null ? call.executor().serverLevel() : call.console().server.overworld();
            BlockPos pos = new BlockPos(call.intArg(0), call.intArg(1), call.intArg(2));
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity == null) throw new Console.Failure("The target block is not a block entity");
            CompoundTag tag = blockEntity.saveWithoutMetadata(level.registryAccess());
            merge(String.join(" ", call.rest(3)).strip(), tag);
            blockEntity.loadWithComponents(tag, level.registryAccess());
            blockEntity.setChanged();
            call.print("Modified block data of " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        });
        console.register("saveddata", "<name>", call -> {
            MinecraftServer server = call.console().server;
            server.overworld().getDataStorage().save();
            Path file = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve(call.arg(0) + ".dat");
            if (!Files.isRegularFile(file)) throw new Console.Failure("No saved data " + call.arg(0));
            call.print("* " + call.arg(0) + ": " + NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"));
        });
        console.register("surface", "<x> <z> [<dimension>]", call -> {
            ServerLevel level = level(call);
            int x = call.intArg(0), z = call.intArg(1);
            BlockPos feet = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            String biome = level.getBiome(feet).unwrapKey().map(key -> key.location().toString()).orElse("?");
            call.print("* Surface at " + x + ", " + z + " in " + level.dimension().location() + ": y " + feet.getY() + " on "
                    + BuiltInRegistries.BLOCK.getKey(level.getBlockState(feet.below()).getBlock()) + ", biome " + biome);
        });
        console.register("structures", "<x> <z> [<dimension>]", call -> {
            ServerLevel level = level(call);
            LevelChunk chunk = level.getChunkAt(new BlockPos(call.intArg(0), 0, call.intArg(1)));
            Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
            List<String> found = new ArrayList<>();
            chunk.getAllStarts().forEach((structure, start) -> found.add(structures.getKey(structure) + " starts at "
                    + start.getBoundingBox().minX() + ", " + start.getBoundingBox().minY() + ", " + start.getBoundingBox().minZ()));
            chunk.getAllReferences().forEach((structure, starts) -> starts.forEach(start -> {
                if (start != chunk.getPos().toLong()) found.add(structures.getKey(structure) + " reaches in from chunk " + new ChunkPos(start).x + ", " + new ChunkPos(start).z);
            }));
            call.print("* Chunk " + chunk.getPos().x + ", " + chunk.getPos().z + " in " + level.dimension().location() + ": "
                    + (found.isEmpty() ? "no structures" : String.join("; ", found)));
        });
    }

    /** The level named by the third argument (a dimension), or the overworld. */
    private static ServerLevel level(Console.Call call) {
        if (!call.has(2)) return call.console().server.overworld();
        ServerLevel level = call.console().server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(call.arg(2))));
        if (level == null) throw new Console.Failure("Unknown dimension: " + call.arg(2));
        return level;
    }

    /** Puts the values of a flat compound in SNBT ({@code {clear_trees:1b,name:"x",count:3}}) into the tag. */
    static void merge(String snbt, CompoundTag tag) {
        if (!snbt.startsWith("{") || !snbt.endsWith("}")) throw new Console.Failure("Expected a compound tag: " + snbt);
        for (String entry : snbt.substring(1, snbt.length() - 1).split(",")) {
            if (entry.isBlank()) continue;
            int colon = entry.indexOf(':');
            if (colon < 0) throw new Console.Failure("Expected key:value, found '" + entry.strip() + "'");
            String key = entry.substring(0, colon).strip(), value = entry.substring(colon + 1).strip();
            if (value.equals("true") || value.equals("false")) tag.putBoolean(key, value.equals("true"));
            else if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) tag.putString(key, value.substring(1, value.length() - 1));
            else if (value.matches("-?\\d+[bB]")) tag.putByte(key, Byte.parseByte(value.substring(0, value.length() - 1)));
            else if (value.matches("-?\\d+")) tag.putInt(key, Integer.parseInt(value));
            else throw new Console.Failure("Unsupported value '" + value + "' (a byte, int, boolean or quoted string)");
        }
    }
}
