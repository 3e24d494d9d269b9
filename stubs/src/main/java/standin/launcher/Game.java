// Launcher part (stands in for the game's main with the loaders' mod loading): runs on the game class loader, mixins applied.
package standin.launcher;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonGameRules;
import com.cobblemon.mod.common.CobblemonBlocks;
import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.dialogue.Dialogues;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * One boot: the mods' entrypoints, then a server with the console. Loaded by {@link Launcher} through the
 * transforming class loader, so everything reached from here is the mixed-in game.
 */
public final class Game {

    private Game() {}

    public static void run(String[] args, Reader input, PrintStream out) throws Exception {
        String loader = "fabric";
        boolean client = false;
        Path gameDir = Path.of("");
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--loader" -> loader = args[++i];
                case "--client" -> client = true;
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("Unknown launcher option " + args[i]
                        + " (known: --loader fabric|neoforge, --client, --gameDir <dir>)");
            }
        }
        gameDir = gameDir.toAbsolutePath().normalize();
        FabricLoader.getInstance().setGameDir(gameDir);

        // The Pokémon mod registers its items, blocks, Pokémon and NPC entity types and game rules before the mods that use them start.
        CobblemonItems.register();
        CobblemonBlocks.register();
        ResourceLocation pokemon = ResourceLocation.fromNamespaceAndPath("cobblemon", "pokemon");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(pokemon)) Registry.register(BuiltInRegistries.ENTITY_TYPE, pokemon, PokemonEntity.TYPE);
        ResourceLocation npc = ResourceLocation.fromNamespaceAndPath("cobblemon", "npc");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(npc)) Registry.register(BuiltInRegistries.ENTITY_TYPE, npc, NPCEntity.TYPE);
        CobblemonGameRules.register();
        if (loader.equals("fabric")) {
            for (Object entrypoint : entrypoints("main")) ((ModInitializer) entrypoint).onInitialize();
        } else if (loader.equals("neoforge")) {
            NeoForgeLoader.loadMods(gameDir, client);
        } else {
            throw new IllegalArgumentException("The launcher does not start --loader " + loader + " yet");
        }

        MinecraftServer server = new MinecraftServer(gameDir, out);
        // The Pokémon mod's loader part hands the running server to the mod.
        Cobblemon.INSTANCE.setImplementation(() -> server);
        // The Pokémon mod reads its species and spawn pools with the server's data, world datapacks included
        // (and again on a data reload).
        List<Path> datapacks = List.of(server.getWorldPath(LevelResource.DATAPACK_DIR));
        Runnable cobblemonData = () -> {
            PokemonSpecies.reload(datapacks);
            CobblemonSpawnPools.load(datapacks);
            Marks.reload(datapacks);
            NPCClasses.reload(datapacks);
            Dialogues.INSTANCE.reload(datapacks);
        };
        cobblemonData.run();
        server.addReloadListener(cobblemonData);
        // Each player's spawner ticks at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(ticked -> {
            for (ServerPlayer player : ticked.getPlayerList().getPlayers()) PlayerExtensionsKt.getSpawner(player).tick();
        });
        Console console = new Console(server, out);
        // The Pokémon mod sends a joining player's data to their client, then says so.
        console.onJoin(CobblemonEvents.DATA_SYNCHRONIZED::post);
        // It saves a player's Pokédex and party with the world when they leave and when the server stops.
        console.onLeave(Game::savePlayerData);
        ServerLifecycleEvents.SERVER_STOPPING.register(stopping -> stopping.getPlayerList().getPlayers().forEach(Game::savePlayerData));
        CobblemonActions.register(console);
        BlockActions.register(console);
        PlayerActions.register(console);
        NpcActions.register(console);
        WorldActions.register(console);
        EntityActions.register(console);

        server.initServer();
        if (client) Client.start(console, loader.equals("neoforge"));
        console.run(input);
        if (server.isRunning()) server.stopServer();
    }

    private static void savePlayerData(ServerPlayer player) {
        Cobblemon.INSTANCE.getPlayerDataManager().save(player.getUUID());
        Cobblemon.INSTANCE.getStorage().save(player.getUUID());
    }

    /**
     * The entrypoints of one kind ("main", "client"...) of every fabric.mod.json on the class path, as instances, in
     * class path order. An entry is a class name, or {"value": class name}.
     */
    public static List<Object> entrypoints(String kind) throws Exception {
        ClassLoader loader = Game.class.getClassLoader();
        List<Object> instances = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                instances.add(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
            }
        }
        return instances;
    }
}
