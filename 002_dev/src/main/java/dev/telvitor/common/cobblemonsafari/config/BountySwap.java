package dev.telvitor.common.cobblemonsafari.config;

/** Paid swaps of a single bounty for a new one. */
public class BountySwap {
    /** Whether paid swaps are offered. */
    public boolean enabled = true;

    /** Points to swap one bounty. */
    public int cost = 50;

    /** Swaps allowed per rotation. */
    public int perRotation = 1;
}
