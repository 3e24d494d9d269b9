// Launcher part (stands in for the game's client in the same JVM): client entrypoints, the client player, and console actions to look at its screen.
package standin.launcher;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.pokedex.PokedexGUI;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * {@code --client}: a client window of 854x480 pixels at GUI scale 2 (so screens are 427x240), whose player joins the
 * server as in singleplayer. Coordinates typed at the console are the window's pixels, which are the saved PNG's.
 */
public final class Client {
    /** The offline name of the client's player. */
    public static final String PLAYER = "Player";
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final int GUI_SCALE = 2;
    /** The height of a saved board, in pixels. */
    private static final int BOARD_HEIGHT = 480;
    /** GLFW key codes by name; a single letter or digit is its own code, any number is taken as a code. */
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259,
            "right", 262, "left", 263, "down", 264, "up", 265, "space", 32);

    private final Minecraft minecraft;
    private double mouseX = -1;
    private double mouseY = -1;

    private final boolean neoforge;
    /** The client's player as the server has it, or null once it left. */
    private ServerPlayer player;
    /** The block entity renderers made so far, by block entity type. */
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    /** The text the last saved board drew, in drawing order. */
    private final List<String> texts = new ArrayList<>();

    private Client(Minecraft minecraft, boolean neoforge) {
        this.minecraft = minecraft;
        this.neoforge = neoforge;
    }

    /** Starts the client: its window, the mods' client entrypoints (Fabric), then its player joins the running server. */
    static void start(Console console, boolean neoforge) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Minecraft minecraft = new Minecraft(new Window(WIDTH, HEIGHT, GUI_SCALE));
        // On NeoForge the mods' client setup ran as they were constructed.
        if (!neoforge) for (Object entrypoint : Game.entrypoints("client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        Client client = new Client(minecraft, neoforge);
        client.connect(console);
        client.register(console);
    }

    /** The client's player joins the server (again, after it left): its connection carries the payloads both ways. */
    private void connect(Console console) {
        player = console.join(PLAYER, joined -> {
            minecraft.player = new LocalPlayer(joined.getGameProfile());
            if (neoforge) NeoForgeLoader.connect(joined, minecraft.player);
            else ClientPlayNetworking.connect(joined, minecraft.player);
        });
        sync();
    }

    /** The client's level and player follow the server's player (the level it is in, where it stands, what it carries), as the game's packets make them. */
    private void sync() {
        if (player == null || minecraft.player == null) return;
        if (minecraft.level == null || minecraft.level.server() != player.level()) minecraft.level = new ClientLevel(player.level());
        minecraft.player.setLevel(minecraft.level);
        minecraft.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        minecraft.player.portalProcess = player.portalProcess;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            minecraft.player.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
        }
    }

    /** The client's player left: the loaders' disconnect events, then no level, player or screen. */
    private void disconnect() {
        if (neoforge) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        else ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.player.connection, minecraft);
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        player = null;
    }

    private void register(Console console) {
        console.onLeave(left -> {
            if (left == player) disconnect();
        });
        console.register("join", "<player>", call -> {
            if (player == null && call.arg(0).equals(PLAYER)) connect(console);
            else console.join(call.arg(0));
        });
        console.register("tick step", "[<ticks>]", call -> {
            int ticks = call.has(0) ? call.intArg(0) : 1;
            call.print("Stepping " + ticks + " tick(s)");
            for (int i = 0; i < ticks; i++) {
                console.server.tickServer(() -> true);
                sync();
                minecraft.tick();
            }
        });
        console.register("board", "<x> <y> <z> <file.png>", call -> {
            sync();
            BlockPos pos = new BlockPos(call.intArg(0), call.intArg(1), call.intArg(2));
            BufferedImage board = board(pos);
            Path file = FabricLoader.getInstance().getGameDir().resolve(call.arg(3));
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(board, "png", file.toFile());
            call.print("* Saved the board at " + pos.toShortString() + " as " + call.arg(3) + " (" + board.getWidth() + "x" + board.getHeight() + "), its text:");
            call.print("  " + String.join(" | ", texts));
        });
        console.register("pokedex", "<species>", call -> {
            Species species = PokemonSpecies.getByName(call.arg(0));
            if (species == null) throw new Console.Failure("Unknown species: " + call.arg(0));
            PokedexGUI.open(species);
            call.print("* " + PLAYER + " opened the Pokédex on " + species.getTranslatedName().getString());
        });
        console.register("tooltip", "<item>", call -> {
            // Hovering the first stack of the item in the client player's inventory.
            sync();
            ItemStack stack = ItemStack.EMPTY;
            for (int slot = 0; slot < minecraft.player.getInventory().getContainerSize() && stack.isEmpty(); slot++) {
                ItemStack held = minecraft.player.getInventory().getItem(slot);
                if (call.arg(0).equals(String.valueOf(BuiltInRegistries.ITEM.getKey(held.getItem())))) stack = held;
            }
            if (stack.isEmpty()) throw new Console.Failure(PLAYER + " carries no " + call.arg(0));
            call.print("Tooltip of " + call.arg(0) + ":");
            for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL)) call.print("  " + Console.text(line));
        });
        console.register("creative", "<tab>", call -> {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse(call.arg(0)));
            if (tab == null) throw new Console.Failure("Unknown creative tab: " + call.arg(0));
            call.print("Creative tab " + tab.getDisplayName().getString() + ":");
            for (ItemStack stack : tab.getDisplayItems()) call.print("  " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " (" + stack.getHoverName().getString() + ")");
        });
        console.register("screen", "", call -> {
            sync();
            describe(call);
        });
        console.register("music", "", call -> {
            SoundInstance music = minecraft.getMusicManager().currentMusic();
            call.print("Music: " + (music == null ? "none" : music.getLocation() + String.format(Locale.ROOT, " (volume %.2f)",
                    ((AbstractSoundInstance) music).getVolume())));
        });
        console.register("screenshot", "<file.png>", call -> {
            sync();
            Path file = FabricLoader.getInstance().getGameDir().resolve(call.arg(0));
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(render(new ArrayList<>()), "png", file.toFile());
            call.print("* Saved the screen as " + call.arg(0));
        });
        console.register("click", "<x> <y>", call -> {
            mouseX = call.intArg(0);
            mouseY = call.intArg(1);
            sync();
            Screen screen = screen();
            boolean taken = screen.mouseClicked(mouseX / GUI_SCALE, mouseY / GUI_SCALE, 0);
            call.print("* Clicked at " + call.arg(0) + " " + call.arg(1) + (taken ? "" : " (nothing there)"));
        });
        console.register("key", "<name|code>", call -> {
            String name = call.arg(0).toLowerCase(Locale.ROOT);
            Integer code = KEYS.get(name);
            if (code == null && name.matches("[a-z0-9]")) code = (int) Character.toUpperCase(name.charAt(0));
            if (code == null && name.matches("\\d+")) code = Integer.parseInt(name);
            if (code == null) throw new Console.Failure("Unknown key: " + name + " (known: " + String.join(", ", KEYS.keySet()) + ", a letter, a digit, a code)");
            screen().keyPressed(code, 0, 0);
            call.print("* Pressed " + name);
        });
    }

    /** What the block entity's renderer paints at the position, seen straight on. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private BufferedImage board(BlockPos pos) {
        if (minecraft.level == null) throw new Console.Failure("The client is not in a level");
        BlockEntity blockEntity = minecraft.level.server().getBlockEntity(pos);
        if (blockEntity == null) throw new Console.Failure("No block entity at " + pos.toShortString());
        BlockEntityRenderer renderer = renderers.computeIfAbsent(blockEntity.getType(), type -> {
            BlockEntityRendererProvider<?> provider = BlockEntityRenderers.PROVIDERS.get(type);
            return provider == null ? null : provider.create(new BlockEntityRendererProvider.Context(new Font() {
                @Override
                public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                        MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
                    if (buffers instanceof BoardCapture capture) capture.text(Console.shown(text));
                    return super.drawInBatch(text, x, y, color, dropShadow, pose, buffers, mode, backgroundColor, packedLight);
                }
            }));
        });
        if (renderer == null) throw new Console.Failure("No renderer is registered for " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blockEntity.getType()));
        BoardCapture capture = new BoardCapture();
        renderer.render(blockEntity, 0F, new PoseStack(), capture, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        if (!capture.hasBoard()) throw new Console.Failure("The block entity at " + pos.toShortString() + " paints no board");
        texts.clear();
        texts.addAll(capture.texts());
        return capture.paint(BOARD_HEIGHT);
    }

    private Screen screen() {
        if (minecraft.screen == null) throw new Console.Failure("No screen is open");
        return minecraft.screen;
    }

    /** The HUD (the game's overlays, then the mods') and the open screen drawn over a dark background (the world is not drawn); what they draw is listed in {@code drawn}. */
    private BufferedImage render(List<String> drawn) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(minecraft, image) {
            @Override
            public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
                drawn.add("text " + at(this, x, y) + ": " + Console.shown(text));
                return super.drawString(font, text, x, y, color, dropShadow);
            }

            @Override
            public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
                drawn.add("texture " + at(this, x, y) + ": " + texture);
                super.blit(texture, x, y, u, v, width, height, textureWidth, textureHeight);
            }
        };
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF1E1E28);
        // The HUD, then the screen over it: Fabric's HUD callbacks, NeoForge's GUI layers in their order.
        DeltaTracker delta = runsNormally -> 0F;
        minecraft.gui.render(graphics, delta);
        if (neoforge) NeoForgeLoader.GUI_LAYERS.values().forEach(layer -> layer.render(graphics, delta));
        else HudRenderCallback.EVENT.invoker().onHudRender(graphics, delta);
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, (int) (mouseX / GUI_SCALE), (int) (mouseY / GUI_SCALE), 0F);
        }
        return image;
    }

    /** Where a GUI point lands in the window, through the pose: "at x y" in window pixels. */
    private static String at(GuiGraphics graphics, int x, int y) {
        Vector3f point = graphics.pose().last().pose().transformPosition(new Vector3f(x, y, 0F));
        return "at " + Math.round(point.x * GUI_SCALE) + " " + Math.round(point.y * GUI_SCALE);
    }

    /** The open screen as text: its title ("none" when no screen is open), then what the HUD and it draw (textures and text) in drawing order. */
    private void describe(Console.Call call) {
        List<String> drawn = new ArrayList<>();
        render(drawn);
        call.print("Screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getTitle().getString()));
        drawn.forEach(line -> call.print("  " + line));
    }
}
