// Stand-in for Minecraft's StringRepresentable: a value with a serialized name, and the enum codec by that name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.STRING.comapFlatMap(name -> {
            for (E value : values.get()) if (value.getSerializedName().equals(name)) return DataResult.success(value);
            return DataResult.error(() -> "Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
