// Stand-in for the Paper API's CommandSender: a player or the console, which can hold permissions
// and receive messages.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

public interface CommandSender extends Audience {

    boolean hasPermission(String node);

    @Override
    void sendMessage(Component message);

    /** The plain text of every message received, oldest first. */
    List<String> received();
}
