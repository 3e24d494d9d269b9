// Launcher part (stands in for the dedicated server's console): reads commands one a line and runs them.
package standin.launcher;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;

/**
 * The console's commands are actions registered by name (one or more words); a line runs the action with the
 * longest matching name, and the words after it are its arguments. Lines that no action takes go to the game's
 * commands. Besides the vanilla console commands used here (stop, execute as, tick step), the actions are what
 * players do in play (join, leave...) and views of a player (stats, chat).
 */
public final class Console {

    /** What a console action does with its arguments. */
    @FunctionalInterface
    public interface Action {
        void run(Call call) throws Exception;
    }

    /** One run of an action: who runs it (null for the console itself) and the words after its name. */
    public record Call(Console console, ServerPlayer executor, List<String> args) {
        public String arg(int index) {
            if (index >= args.size()) throw new Failure("Missing argument " + (index + 1));
            return args.get(index);
        }

        public boolean has(int index) { return index < args.size(); }

        public int intArg(int index) {
            try {
                return Integer.parseInt(arg(index));
            } catch (NumberFormatException e) {
                throw new Failure("Invalid integer '" + arg(index) + "'");
            }
        }

        /** An online player, by name. */
        public ServerPlayer player(int index) { return console.player(arg(index)); }

        /** The words from index on. */
        public List<String> rest(int index) { return index >= args.size() ? List.of() : args.subList(index, args.size()); }

        public void print(String line) { console.out.println(line); }
    }

    /** A command error: its message is printed, as the game prints a command's error. */
    public static final class Failure extends RuntimeException {
        public Failure(String message) { super(message); }
    }

    private record Entry(String usage, Action action) {}

    public final MinecraftServer server;
    public final PrintStream out;
    private final Map<String, Entry> actions = new TreeMap<>();
    private final List<Consumer<ServerPlayer>> joinListeners = new ArrayList<>();
    private final List<Consumer<ServerPlayer>> leaveListeners = new ArrayList<>();
    /** The custom payloads sent to each player that the {@code payloads} action has not listed yet. */
    private final Map<UUID, List<CustomPacketPayload>> sentPayloads = new HashMap<>();

    public Console(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
        register("help", "", call -> actions.forEach((name, e) -> call.print(name + (e.usage.isEmpty() ? "" : " " + e.usage))));
        register("stop", "", call -> {
            call.print("Stopping the server");
            server.stopServer();
        });
        register("execute as", "<player> run <command...>", call -> {
            ServerPlayer player = call.player(0);
            if (!call.arg(1).equals("run")) throw new Failure("Expected 'run' after the player");
            execute(player, String.join(" ", call.rest(2)));
        });
        register("tick step", "[<ticks>]", call -> {
            int ticks = call.has(0) ? call.intArg(0) : 1;
            call.print("Stepping " + ticks + " tick(s)");
            for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
        });
        register("join", "<player>", call -> join(call.arg(0)));
        register("leave", "<player>", call -> {
            ServerPlayer player = call.player(0);
            leaveListeners.forEach(l -> l.accept(player));
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
            server.getPlayerList().remove(player);
            server.getPlayerList().broadcastSystemMessage(
                    Component.translatable("multiplayer.player.left", player.getName()).withStyle(ChatFormatting.YELLOW), false);
        });
        register("stats", "<player>", call -> printStats(call.player(0)));
        register("chat", "<player> [/<command>]", call -> {
            ServerPlayer player = call.player(0);
            if (!call.has(1)) {
                player.received.forEach(m -> call.print(text(m)));
                return;
            }
            // A command typed in the player's chat runs as the game runs it: from the player's own source, at their permission level.
            String typed = String.join(" ", call.rest(1));
            if (!typed.startsWith("/")) throw new Failure("Only commands are typed in the stand-in's chat: /<command>");
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), typed);
        });
        register("complete", "<player> <partial command...>", call -> {
            // Tab in the player's chat box: the completions of the last word, for the player's own source.
            String typed = String.join(" ", call.rest(1));
            List<String> suggestions = server.getCommands().getDispatcher().getCompletionSuggestions(
                    typed.startsWith("/") ? typed.substring(1) : typed, call.player(0).createCommandSourceStack());
            call.print("* Suggestions for '" + typed + "': " + (suggestions.isEmpty() ? "none" : String.join(", ", suggestions)));
        });
        register("payloads", "<player> [<type>]", call -> {
            // The payloads sent to the player since the last look, as decoded from the wire (of one type, if given).
            List<CustomPacketPayload> sent = sentPayloads.getOrDefault(call.player(0).getUUID(), new ArrayList<>());
            for (CustomPacketPayload payload : sent) {
                String type = payload.type().id().toString();
                if (!call.has(1) || type.equals(call.arg(1)) || type.endsWith(":" + call.arg(1))) call.print("* To " + call.arg(0) + ": " + type + " " + payload);
            }
            sent.clear();
        });
    }

    /** Adds a console action; a later action of the same name replaces it. */
    public void register(String name, String usage, Action action) { actions.put(name, new Entry(usage, action)); }

    /** Called with every player that joins, after they are placed on the server. */
    public void onJoin(Consumer<ServerPlayer> listener) { joinListeners.add(listener); }

    /** Called with every player that leaves, before the server lets them go. */
    public void onLeave(Consumer<ServerPlayer> listener) { leaveListeners.add(listener); }

    /** Runs one line a command until the server stops or the input ends. */
    public void run(Reader input) throws IOException {
        BufferedReader lines = new BufferedReader(input);
        String line;
        while (server.isRunning() && (line = lines.readLine()) != null) {
            line = line.strip();
            if (!line.isEmpty() && !line.startsWith("#")) execute(null, line);
        }
    }

    /** Runs a command line, as the given player or (null) as the console. */
    public void execute(ServerPlayer executor, String line) {
        List<String> words = List.of(line.strip().split("\\s+"));
        for (int n = words.size(); n > 0; n--) {
            Entry entry = actions.get(String.join(" ", words.subList(0, n)));
            if (entry == null) continue;
            try {
                entry.action.run(new Call(this, executor, words.subList(n, words.size())));
            } catch (Failure e) {
                out.println(e.getMessage() + (entry.usage.isEmpty() ? "" : " (usage: " + String.join(" ", words.subList(0, n)) + " " + entry.usage + ")"));
            } catch (Exception e) {
                out.println("An unexpected error occurred trying to execute that command: " + e);
                e.printStackTrace();
            }
            return;
        }
        gameCommand(executor, line);
    }

    /** The one place where lines that no console action takes go to the game's own commands (Brigadier). */
    private void gameCommand(ServerPlayer executor, String line) {
        // As `execute as` does in the game: the player runs it, the console gets the feedback.
        CommandSourceStack source = server.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(executor == null ? source : source.withEntity(executor), line);
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new Failure("No player was found: " + name);
        return player;
    }

    /** A player joins: an offline-mode profile, placed on the server, then the join listeners. */
    public ServerPlayer join(String name) { return join(name, player -> {}); }

    /** A player joins whose connection is set up by {@code connect} before the game places them (a client's). */
    public ServerPlayer join(String name, Consumer<ServerPlayer> connect) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new Failure(name + " is already online");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(uuid, name));
        connect.accept(player);
        List<CustomPacketPayload> sent = new ArrayList<>();
        sentPayloads.put(uuid, sent);
        Consumer<Packet<?>> sink = player.connection.sink;
        player.connection.sink = packet -> {
            if (packet instanceof ClientboundCustomPayloadPacket custom) sent.add(custom.payload());
            sink.accept(packet);
        };
        server.getPlayerList().placeNewPlayer(player);
        joinListeners.forEach(l -> l.accept(player));
        return player;
    }

    /** The custom statistics as the statistics screen lists them: by translated name, with their values. */
    private void printStats(ServerPlayer player) {
        NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
        List<String> rows = new ArrayList<>();
        for (Stat<ResourceLocation> stat : Stats.CUSTOM) {
            String name = Component.translatable("stat." + stat.getValue().toString().replace(':', '.')).getString();
            rows.add(name + ": " + format.format(player.getStats().getValue(stat)));
        }
        rows.sort(Comparator.naturalOrder());
        out.println("Statistics of " + player.getName().getString() + ":");
        rows.forEach(row -> out.println("  " + row));
    }

    /** A chat message as plain text, led by its colour: "(gold) Steve caught..." or "(#c49e33) ...". */
    public static String text(Component message) {
        TextColor color = message.getStyle().getColor();
        if (color == null) return shown(message);
        String name = String.format("#%06x", color.getValue());
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getColor() == color.getValue()) name = f.name().toLowerCase(Locale.ROOT);
        }
        return "(" + name + ") " + shown(message);
    }

    /**
     * The text as it is drawn: a character in a font other than the default one is named with that font where the font
     * has a glyph for it ({@code <cobblemon_safari:icons U+E000>}), else shown as the box the game draws for a missing glyph.
     */
    public static String shown(Component text) {
        StringBuilder out = new StringBuilder();
        text.visit((style, piece) -> {
            ResourceLocation font = style.getFont();
            if (font == null || font.equals(Style.DEFAULT_FONT)) out.append(piece);
            else piece.codePoints().forEach(c -> out.append(Font.glyph(font, c) == null ? "□" : String.format("<%s U+%04X>", font, c)));
        }, Style.EMPTY);
        return out.toString();
    }
}
