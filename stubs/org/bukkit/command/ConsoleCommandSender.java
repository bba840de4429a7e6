// Stand-in for the Paper API's ConsoleCommandSender: the server console, which holds every
// permission and prints what it is sent as plain text.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public final class ConsoleCommandSender implements CommandSender {

    private final Server server;
    private final List<String> received = new ArrayList<>();

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public boolean hasPermission(String node) {
        // Grants every node, even one whose default is false, which Bukkit denies its console.
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        received.add(text);
        server.print(text);
    }

    @Override
    public List<String> received() {
        return received;
    }
}
