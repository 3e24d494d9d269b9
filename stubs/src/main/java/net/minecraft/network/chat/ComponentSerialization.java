// Stand-in for Minecraft's ComponentSerialization: sends a component as its rendered text and colour.
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = StreamCodec.of(
            (buf, component) -> {
                // Only the plain text and colour are sent, while Minecraft's codec keeps the whole
                // component tree.
                buf.writeUtf(component.getString(), 262144);
                TextColor color = component.getStyle().getColor();
                buf.writeInt(color == null ? -1 : color.getValue());
            },
            buf -> {
                MutableComponent text = Component.literal(buf.readUtf(262144));
                int color = buf.readInt();
                return color < 0 ? text : text.withColor(color);
            });

    private ComponentSerialization() {}
}
