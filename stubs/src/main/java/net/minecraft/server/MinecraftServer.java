// Stand-in for Minecraft's MinecraftServer: its folder, registries and levels, player list, ticks and console.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.Util;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import standin.launcher.Console;

public class MinecraftServer implements CommandSource {
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Path serverDirectory;
    /** The world folder, "world" in the server's folder. */
    protected final LevelStorageSource.LevelStorageAccess storageSource;
    /** Where the console prints what the server says. */
    public PrintStream console;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** Where level work runs; the stand-in runs it at once, on the server thread. */
    private final Executor executor = Runnable::run;
    /** The world's seed; the stand-in keeps the default one of a fresh world. */
    private final PrimaryLevelData worldData = new PrimaryLevelData(new WorldOptions(0L));
    private boolean running;
    private int tickCount;

    public MinecraftServer() { this(Path.of(""), System.out); }

    public MinecraftServer(Path serverDirectory, PrintStream console) {
        this.serverDirectory = serverDirectory;
        this.storageSource = new LevelStorageSource.LevelStorageAccess(serverDirectory.resolve("world"));
        this.console = console;
    }

    private final net.minecraft.core.RegistryAccess registryAccess = new net.minecraft.core.RegistryAccess();

    public PlayerList getPlayerList() { return playerList; }

    public net.minecraft.core.RegistryAccess registryAccess() { return registryAccess; }

    public net.minecraft.core.LayeredRegistryAccess<RegistryLayer> registries() { return new net.minecraft.core.LayeredRegistryAccess<>(registryAccess); }

    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();

    public net.minecraft.world.level.GameRules getGameRules() { return gameRules; }

    public Commands getCommands() { return commands; }

    private ServerAdvancementManager advancements;

    /** The advancements, read from the class path the first time they are asked for. */
    public ServerAdvancementManager getAdvancements() {
        if (advancements == null) {
            advancements = new ServerAdvancementManager();
            advancements.load(Thread.currentThread().getContextClassLoader());
        }
        return advancements;
    }

    /** The console's source: full permission, feedback printed on the console. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, 4, "Server", this, null); }

    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public Path getServerDirectory() { return serverDirectory; }

    public Path getWorldPath(LevelResource resource) { return storageSource.getLevelPath(resource); }

    /** Prints to the console, led by the message's colour. */
    @Override public void sendSystemMessage(Component message) { console.println("[Server] " + Console.text(message)); }

    public boolean isRunning() { return running; }

    public int getTickCount() { return tickCount; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PrimaryLevelData getWorldData() { return worldData; }

    /** The dedicated server's start, once the mods are loaded: the levels, then the console. */
    public boolean initServer() {
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        createLevels();
        running = true;
        console.println("Done! For help, type \"help\"");
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        return true;
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
        tickCount++;
        Util.tickRan();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickTimesNanos[tickCount % tickTimesNanos.length] = System.nanoTime() - start;
    }

    /** NeoForge's: the level list is rebuilt after levels are added or removed; this one is always read live. */
    public void markWorldsDirty() {}

    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private final long[] tickTimesNanos = new long[100];

    /** Runs the task on the server thread, at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public long getAverageTickTimeNanos() {
        int counted = Math.min(tickCount, tickTimesNanos.length);
        if (counted == 0) return 0L;
        long sum = 0L;
        for (int i = 0; i < tickTimesNanos.length; i++) sum += tickTimesNanos[i];
        return sum / counted;
    }

    public com.mojang.authlib.minecraft.MinecraftSessionService getSessionService() { return com.mojang.authlib.minecraft.MinecraftSessionService.OFFLINE; }

    /**
     * The data-driven registries, from the class path's data/ (the game's and the mods') and world/datapacks, then
     * one level per level stem: the overworld, and those the mods' data add.
     */
    protected void createLevels() {
        RegistryDataLoader.load(registryAccess, MinecraftServer.class.getClassLoader(), dataPacks());
        long seed = worldData.worldGenOptions().seed();
        RandomSequences randomSequences = new RandomSequences(seed);
        Registry<LevelStem> stems = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
        List<ResourceLocation> ids = new ArrayList<>(stems.keySet());
        ids.remove(Level.OVERWORLD.location());
        ids.addFirst(Level.OVERWORLD.location());
        for (ResourceLocation id : ids) {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, id);
            boolean overworld = dimension.equals(Level.OVERWORLD);
            levels.put(dimension, new ServerLevel(this, executor, storageSource,
                    overworld ? worldData : new DerivedLevelData(worldData, worldData), dimension, stems.get(id), null, false,
                    seed, List.of(), overworld, randomSequences));
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(levels.get(dimension)));
            ServerWorldEvents.LOAD.invoker().onWorldLoad(this, levels.get(dimension));
        }
    }

    /** The world's data packs: the folders in world/datapacks. */
    private List<Path> dataPacks() {
        List<Path> dataPacks = new ArrayList<>();
        Path packs = getWorldPath(LevelResource.DATAPACK_DIR);
        if (Files.isDirectory(packs)) {
            try (Stream<Path> folders = Files.list(packs)) {
                folders.filter(Files::isDirectory).sorted().forEach(dataPacks::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return dataPacks;
    }

    /** What a data reload runs besides the server's own tags and loot tables: the mods' data (their loader parts add it). */
    private final List<Runnable> reloadListeners = new ArrayList<>();

    public void addReloadListener(Runnable listener) { reloadListeners.add(listener); }

    /**
     * The {@code reload} command's work: the data packs' tags and loot tables and the reload listeners' data are read
     * again, then Fabric's END_DATA_PACK_RELOAD fires and the players get the new data.
     */
    public void reloadResources() {
        RegistryDataLoader.reload(registryAccess, MinecraftServer.class.getClassLoader(), dataPacks());
        reloadListeners.forEach(Runnable::run);
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, () -> {}, true);
        playerList.reloadResources();
    }

    /** Saves the players' data, disconnects them, saves the levels and stops. */
    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.saveAll();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            ServerWorldEvents.UNLOAD.invoker().onWorldUnload(this, level);
            try {
                level.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        running = false;
    }
}
