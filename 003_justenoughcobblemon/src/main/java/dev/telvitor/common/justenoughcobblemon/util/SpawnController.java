/*
 * Holds an open-or-closed flag for a spawn page, set and read through a setter and getter.
 */
package dev.telvitor.common.justenoughcobblemon.util;

@SuppressWarnings("unused")
public interface SpawnController {
    void setSpawnPageOpen(boolean open);
    boolean isSpawnPageOpen();
}
