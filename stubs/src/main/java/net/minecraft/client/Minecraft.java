// Stand-in for Minecraft's Minecraft (the client): its window, font, options, level, player, open screen, resources and sounds.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.ClientResourceManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;

public class Minecraft {
    private static Minecraft instance;
    /** The game's music where a biome has none (Musics.GAME): long delays, and it does not cut the track playing. */
    private static final Music GAME = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("music.game"))), 12000, 24000, false);
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window;
    private final ResourceManager resourceManager = new ClientResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(this);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public final Gui gui = new Gui(this);
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    /** The connection to the server (the player's), or null when not joined. */
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public SoundManager getSoundManager() { return soundManager; }

    /** The atlas's sprites by id: a sprite is there when its texture ({@code <ns>:textures/<id>.png}) is. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return id -> {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png");
            boolean present = resourceManager.getResource(file).isPresent();
            return new TextureAtlasSprite(new SpriteContents(present ? id : MissingTextureAtlasSprite.getLocation(), 16, 16));
        };
    }

    /** Runs the task on the client thread, which is the launcher's one thread: now. */
    public void execute(Runnable task) { task.run(); }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public MusicManager getMusicManager() { return musicManager; }

    /** The music for where the player is: the open screen's, else the biome's it stands in, else the game's (null: no player). */
    public Music getSituationalMusic() {
        Music music = screen == null ? null : screen.getBackgroundMusic();
        if (music != null || player == null) return music;
        return player.level().getBiome(player.blockPosition()).value().getBackgroundMusic().orElse(GAME);
    }

    /** One client tick: the open screen's tick, then the music's and the sounds'. */
    public void tick() {
        if (screen != null) screen.tick();
        musicManager.tick();
        soundManager.tick();
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
