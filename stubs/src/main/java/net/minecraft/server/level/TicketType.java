// Stand-in for Minecraft's TicketType: a kind of chunk ticket and how many ticks it lasts (0: until removed).
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator, 0L); }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, long timeout) { return new TicketType<>(name, comparator, timeout); }

    public long timeout() { return timeout; }

    @Override public String toString() { return name; }
}
