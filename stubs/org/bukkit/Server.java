// Stand-in for the Paper server: its worlds, online players, scheduler, plugin manager,
// permissions and command dispatcher, and the loading of the plugin that plugin.yml names. It is
// no game: players are placed and moved by the console (standin.Console) or by tests.
package org.bukkit;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    /** Where messages are printed; null prints nothing. */
    public PrintStream out;
    Thread primaryThread = Thread.currentThread();
    final Map<UUID, PersistentDataContainer> data = new HashMap<>();
    private final File folder;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Commands commands = new Commands(dispatcher);
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, new World(name, this));
        }
        Bukkit.server = this;
        // The one vanilla command here, so that rewards can run it.
        commands.register(Commands.literal("op")
                .requires(source -> source.getSender().hasPermission("minecraft.command.op"))
                .then(Commands.argument("player", StringArgumentType.word()).executes(context -> {
                    Player player = getPlayer(StringArgumentType.getString(context, "player"));
                    if (player != null) {
                        player.setOp(true);
                        context.getSource().getSender().sendMessage(Component.text("Made " + player.getName() + " a server operator"));
                    }
                    return player != null ? 1 : 0;
                }))
                .build(), "Makes a player a server operator");
    }

    /**
     * Loads the plugin that plugin.yml on the class path names, enables it and runs its COMMANDS
     * handlers.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> permissionDefaults.put(node, String.valueOf(permission.get("default"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, String.valueOf(description.get("version")), new File(folder, "plugins/" + name));
        plugin.onEnable();
        pluginManager.setEnabled(name, true);
        plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, new ReloadableRegistrarEvent<>(commands));
        return plugin;
    }

    public void disablePlugin() {
        plugin.onDisable();
        pluginManager.setEnabled(plugin.getName(), false);
    }

    /** One server tick: runs the scheduled tasks that are due, on the calling thread. */
    public void tick() {
        // Whichever thread last ticked becomes the primary thread, unlike Paper, whose primary
        // thread stays the server's main thread.
        primaryThread = Thread.currentThread();
        scheduler.tick();
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The loaded world of that name, or null. */
    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        return online.get(name);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** A player connects, in survival at the spawn. */
    public Player join(String name) {
        return online.computeIfAbsent(name, n -> new Player(this, n, spawn()));
    }

    private Location spawn() {
        return new Location(getWorld("world"), 0.5, 64, 0.5);
    }

    /** The quit event fires while the player is still online. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName());
    }

    public void kill(Player player) {
        player.setDead(true);
        pluginManager.callEvent(new PlayerDeathEvent(player));
    }

    /** Back alive, at the spawn. */
    public void respawn(Player player) {
        player.setDead(false);
        player.teleport(spawn());
    }

    /**
     * Runs a command line through the dispatcher. An unknown or incomplete line is reported to the
     * sender.
     *
     * @return whether a command ran and succeeded
     */
    public boolean dispatchCommand(CommandSender sender, String line) {
        Integer result = dispatcher.execute(line, new CommandSourceStack(sender));
        if (result == null) {
            sender.sendMessage(Component.text("Unknown or incomplete command: " + line));
        }
        return result != null && result > 0;
    }

    /** What a client would offer to complete a partial command line. */
    public List<String> complete(CommandSender sender, String partial) {
        return dispatcher.complete(partial, new CommandSourceStack(sender));
    }

    /** plugin.yml's default for the node (true, false, op, not op); an undeclared node is for ops. */
    public boolean permits(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
