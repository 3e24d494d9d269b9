// Stand-in plumbing for the Pokémon mod's player data storage: one compressed NBT file per player in a world folder.
package standin.cobblemon;

import com.cobblemon.mod.common.Cobblemon;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class PlayerDataFiles {
    private PlayerDataFiles() {}

    /** The player's saved data in {@code world/<folder>/<uuid>.dat}, or null when none is saved (or no server runs). */
    public static CompoundTag read(String folder, UUID player) {
        Path file = file(folder, player);
        if (file == null || !Files.isRegularFile(file)) return null;
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void write(String folder, UUID player, CompoundTag data) {
        Path file = file(folder, player);
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(data, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file(String folder, UUID player) {
        MinecraftServer server = Cobblemon.INSTANCE.getImplementation().server();
        return server == null ? null : server.getWorldPath(new LevelResource(folder)).resolve(player + ".dat");
    }
}
