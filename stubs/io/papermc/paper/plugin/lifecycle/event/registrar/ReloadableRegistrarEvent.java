// Stand-in for Paper's ReloadableRegistrarEvent: hands a handler the registrar to register into.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public record ReloadableRegistrarEvent<R>(R registrar) {
}
