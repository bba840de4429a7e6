// Stand-in for the Paper API's World: a loaded world of the stand-in server, known by name.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public final class World {

    private final String name;
    private final Server server;

    World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }

    /** The online players standing in this world. */
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }
}
