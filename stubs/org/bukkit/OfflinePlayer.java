// Stand-in for the Paper API's OfflinePlayer: a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;

public class OfflinePlayer {

    protected final Server server;
    private final UUID uuid;

    protected OfflinePlayer(Server server, UUID uuid) {
        this.server = server;
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    /** The online player with this UUID, or null while offline. */
    public Player getPlayer() {
        return server.getOnlinePlayers().stream()
                .filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** Kept by UUID while the server runs, so it survives quit and rejoin. */
    public PersistentDataContainer getPersistentDataContainer() {
        return server.data.computeIfAbsent(uuid, id -> new PersistentDataContainer());
    }
}
