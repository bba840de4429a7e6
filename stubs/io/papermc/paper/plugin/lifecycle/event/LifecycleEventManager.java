// Stand-in for Paper's LifecycleEventManager: keeps a plugin's lifecycle handlers until the
// server fires their event.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class LifecycleEventManager {

    private final List<Map.Entry<LifecycleEventType<?>, Consumer<?>>> handlers = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<E> type, Consumer<E> handler) {
        handlers.add(Map.entry(type, handler));
    }

    /**
     * Not in Paper's manager; runs every handler of this very type object, oldest first.
     */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<E> type, E event) {
        for (Map.Entry<LifecycleEventType<?>, Consumer<?>> handler : handlers) {
            if (handler.getKey() == type) {
                ((Consumer<E>) handler.getValue()).accept(event);
            }
        }
    }
}
