// Stand-in for Minecraft's NbtIo: gzip-compressed NBT files.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        return readCompressed(Files.newInputStream(file), accounter);
    }

    /**
     * The accounter is ignored here, unlike Minecraft, which throws once a read passes its quota.
     */
    public static CompoundTag readCompressed(java.io.InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(stream))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return CompoundTag.readBody(in);
        }
    }
}
