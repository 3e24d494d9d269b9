// Stand-in for DataFixerUpper's MapLike: read access to the fields of an encoded map.
package com.mojang.serialization;

public interface MapLike<T> {
    /** The value under the key, or null. */
    T get(String key);
}
