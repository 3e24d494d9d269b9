package dev.telvitor.common.cobblemonsafari.teleport;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.npc.NPCPlayerModelType;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.minecraft.MinecraftProfileTextures;

import dev.telvitor.common.cobblemonsafari.CobblemonSafari;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The player skins the travel doubles wear.
 *
 * <p>The skin URL is fetched off-thread and written to a temp file, so the texture can be loaded
 * from a local file. Failure of any kind leaves the default skin. Each player's skin resolves once
 * and is remembered until {@link #reset()}.
 */
final class TravelSkins {

    /**
     * Applies separately to connecting and to each read, so a slow transfer can take longer than 5
     * s in total.
     */
    private static final int TIMEOUT_MS = 5_000;
    /** Caps a skin file's size. */
    private static final int MAX_SKIN_BYTES = 64 * 1024;

    private record Skin(Path file, NPCPlayerModelType model) {}

    /** Downloads keyed by player. Empty means "no skin": no texture, or a failure.
        A failed attempt is dropped again (see "skinOf") so it can be retried. */
    private static final Map<UUID, CompletableFuture<Optional<Skin>>> SKINS = new ConcurrentHashMap<>();

    private TravelSkins() {}

    /** Dresses `npc` in the player's own skin, when one resolves. */
    static void dress(MinecraftServer server, ServerPlayer player, NPCEntity npc) {
        // The download future may complete on an I/O pool thread, so the entity is only touched
        // after server.execute moves the work back onto the server thread.
        skinOf(server, player).thenAccept(maybe -> maybe.ifPresent(skin ->
            server.execute(() -> {
                // The double can be removed while the download runs; a removed entity is left
                // alone.
                if (!npc.isRemoved()) {
                    npc.loadTexture(skin.file().toUri(), skin.model());
                }
            })));
    }

    /** The player's downloaded skin, fetched at most once while it succeeds. A download that came
        back empty forgets itself so the next call retries. */
    private static CompletableFuture<Optional<Skin>> skinOf(MinecraftServer server, ServerPlayer player) {
        var id = player.getUUID();
        // A stored future is returned whether it is still running or done, so repeated calls for
        // one player share a single download.
        var known = SKINS.get(id);
        if (known != null) {
            return known;
        }
        var textures = server.getSessionService().getTextures(player.getGameProfile());
        var texture = textures.skin();
        if (texture == null) {
            // No skin texture in the profile: nothing to download.
            var none = CompletableFuture.completedFuture(Optional.<Skin>empty());
            // A profile without a skin is remembered as empty and is not asked again until
            // reset().
            SKINS.put(id, none);
            return none;
        }
        var url = texture.getUrl();
        // The texture metadata decides the model: "model=slim" marks the slim-armed variant.
        var model = "slim".equalsIgnoreCase(texture.getMetadata("model"))
            ? NPCPlayerModelType.SLIM : NPCPlayerModelType.DEFAULT;
        var fetch = CompletableFuture.supplyAsync(() -> download(url, model), Util.ioPool());
        SKINS.put(id, fetch);
        // If the download has already finished, this runs at once on the calling thread.
        // remove(id, fetch) drops only this exact future, never one that a reset and a later call
        // put in its place.
        fetch.thenAccept(skin -> {
            if (skin.isEmpty()) {
                SKINS.remove(id, fetch); // a failure, not a verdict: let the next call retry
            }
        });
        return fetch;
    }

    /** Downloads one skin PNG to a temp file the local texture loader can read back. */
    private static Optional<Skin> download(String url, NPCPlayerModelType model) {
        try {
            var connection = URI.create(url).toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            byte[] bytes;
            try (var in = connection.getInputStream()) {
                // Reading one byte past the cap tells an oversized file from one of exactly the
                // cap: 65,537 bytes read means too large.
                bytes = in.readNBytes(MAX_SKIN_BYTES + 1);
            }
            if (bytes.length > MAX_SKIN_BYTES) {
                CobblemonSafari.LOGGER.warn("Skin at {} is larger than {} bytes; the double keeps its default look",
                    url, MAX_SKIN_BYTES);
                return Optional.empty();
            }
            var file = Files.createTempFile("cobblemon_safari_skin", ".png");
            // The file lives only until the JVM exits, and a later download for the same player
            // writes a new file.
            file.toFile().deleteOnExit();
            Files.write(file, bytes);
            return Optional.of(new Skin(file, model));
        } catch (IOException | IllegalArgumentException e) {
            CobblemonSafari.LOGGER.warn("Could not download the skin at {}: {}", url, e.toString());
            return Optional.empty();
        }
    }

    /** Forgets every remembered skin. */
    static void reset() {
        SKINS.clear();
    }
}
