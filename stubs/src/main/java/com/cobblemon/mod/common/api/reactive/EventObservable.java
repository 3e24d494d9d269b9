// Stand-in for the Pokémon mod's EventObservable: listeners of one event, called in priority order.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public class EventObservable<T> {
    private record Listener<T>(Priority priority, Consumer<T> handler) {}

    private final List<Listener<T>> listeners = new ArrayList<>();

    public void subscribe(Priority priority, Consumer<T> handler) {
        listeners.add(new Listener<>(priority, handler));
        // Stable sort: listeners of one priority keep their subscription order.
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    public void subscribe(Consumer<T> handler) { subscribe(Priority.NORMAL, handler); }

    /** Calls every listener with the event, and returns it. */
    public T post(T event) {
        for (Listener<T> l : List.copyOf(listeners)) l.handler().accept(event);
        return event;
    }
}
