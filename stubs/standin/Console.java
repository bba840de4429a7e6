// The start: a stand-in Paper server (stubs/org/bukkit/Server.java) in a folder (default
// target/server), with the plugin that plugin.yml names loaded and enabled. It ticks 20 times a
// second and reads lines from standard input, each run on the tick thread: the server owner's
// console commands and what players do (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "target/server"));
        server.out = System.out;
        server.loadPlugin();
        ScheduledExecutorService tickThread = Executors.newSingleThreadScheduledExecutor();
        tickThread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String typed = line;
            // get() blocks until this line has run, so printed output keeps the order of the
            // input.
            tickThread.submit(() -> run(server, typed)).get();
        }
        tickThread.submit(server::disablePlugin).get();
        tickThread.shutdown();
    }

    private static void run(Server server, String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(player(server, words[1]));
                case "tp" -> player(server, words[1]).teleport(new Location(
                        Objects.requireNonNull(server.getWorld(words[2]), "no world " + words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
                case "gamemode" -> player(server, words[2]).setGameMode(GameMode.valueOf(words[1].toUpperCase(Locale.ROOT)));
                case "kill" -> server.kill(player(server, words[1]));
                case "respawn" -> server.respawn(player(server, words[1]));
                case "as" -> server.dispatchCommand(player(server, words[1]), rest(line).replaceFirst("^/", ""));
                case "tab" -> System.out.println(String.join(" ",
                        server.complete(player(server, words[1]), rest(line).replaceFirst("^/", ""))));
                case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player(server, words[1]), rest(line)));
                case "look" -> look(player(server, words[1]));
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (RuntimeException e) {
            System.out.println("Could not run '" + line + "': " + e);
        }
    }

    /** The line after its first two words, as typed. */
    private static String rest(String line) {
        // With fewer than three words this throws ArrayIndexOutOfBoundsException, which run
        // reports like any other RuntimeException.
        return line.stripLeading().split(" +", 3)[2];
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static void look(Player player) {
        for (BossBar bar : player.bars()) {
            System.out.printf(Locale.ROOT, "bar: %s | %.0f%% | %s%n",
                    PlainTextComponentSerializer.plainText().serialize(bar.name()), bar.progress() * 100, bar.color());
        }
        System.out.println("dust: " + player.takeDust());
    }
}
