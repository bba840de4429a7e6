// Stand-in for Paper's LifecycleEventType: names a lifecycle event and the event object it hands on.
package io.papermc.paper.plugin.lifecycle.event.types;

public final class LifecycleEventType<E> {
}
