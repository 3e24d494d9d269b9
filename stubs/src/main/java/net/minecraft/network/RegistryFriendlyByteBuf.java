// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer (registries are global here).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}

    public RegistryFriendlyByteBuf(byte[] bytes) { super(bytes); }
}
