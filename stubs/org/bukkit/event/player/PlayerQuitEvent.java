// Stand-in for the Paper API's PlayerQuitEvent: a player is leaving the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Unlike Paper's, this class has no quit message and no event superclass, only the player.
 */
public final class PlayerQuitEvent {

    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
