// Stand-in for the Paper API's Plugin.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();

    String getName();
}
