/*
 * Pairs a success flag with an optional message; the two factories keep the reason null exactly
 * when entry succeeded.
 */
package dev.telvitor.common.cobblemonsafari.access;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** The outcome of a Safari entry request. */
public record EntryResult(boolean success, @Nullable Component reason) {

    public static EntryResult ok() {
        return new EntryResult(true, null);
    }

    public static EntryResult denied(Component reason) {
        return new EntryResult(false, reason);
    }
}
