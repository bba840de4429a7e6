package cz.torritia.koth;

import cz.torritia.koth.arena.Arena;
import cz.torritia.koth.config.KothConfig;
import cz.torritia.koth.config.Messages;
import cz.torritia.koth.game.Snapshot;
import cz.torritia.koth.game.Wins;
import cz.torritia.koth.papi.KothExpansion;
import cz.torritia.koth.schedule.Schedule;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lifecycle and configuration for the King of the Hill plugin.
 *
 * <p>The plugin owns the mutable state and exposes it through package-private accessors:
 * <ol>
 *   <li><b>State.</b>
 *       <dl>
 *         <dt>{@link #config}</dt><dd>{@link KothConfig#DEFAULT} until {@code config.yml} loads,
 *             replaced on every successful {@link #reloadFiles()}.</dd>
 *         <dt>{@link #messages}</dt><dd>The translated strings, layered over the jar copy so {@code messages.yml}
 *             can be partial.</dd>
 *         <dt>{@link #arenas}</dt><dd>The arenas by name, case-insensitive.</dd>
 *         <dt>{@link #event}</dt><dd>The running {@link KothEvent}, or {@code null}.</dd>
 *       </dl>
 *   </li>
 *   <li><b>Scheduling.</b> {@link #checkSchedule()} polls once a second on the main thread and
 *       fires each event's announcements and its start when due. It skips, rather than queuing up,
 *       a start that finds {@link #event} already running.</li>
 *   <li><b>Reloading.</b> {@link #reloadFiles()} replaces the configuration, messages and arenas
 *       when all files parse.</li>
 * </ol>
 */
public class KothPlugin extends JavaPlugin implements Listener
{
    private static final String MESSAGES_FILE = "messages.yml";
    private static final String ARENAS_FILE = "arenas.yml";

    private YamlConfiguration bundledMessages;

    private KothConfig config = KothConfig.DEFAULT;

    private Messages messages;

    /**
     * Case-insensitive, like the map Arena.load returns, so lookups from commands ignore case.
     */
    private Map<String, Arena> arenas = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Whether {@code arenas.yml} has parsed successfully this session.
     */
    private boolean arenasLoaded;

    private Clock clock = Clock.systemUTC();

    /**
     * High-water mark of everything the scheduler has already handled. Initialised to the enable
     * time, so scheduled starts whose time passed during downtime are skipped rather than fired late.
     */
    private Instant lastScheduleCheck;

    private KothEvent event;

    /**
     * What placeholders read. Republished whenever {@link #event} starts or ends, on reload, and
     * every second by the scheduler, since that is when the next start moves.
     */
    private volatile Snapshot snapshot = Snapshot.idle(null);

    private Wins wins;

    private KothExpansion expansion;

    @Override
    public void onEnable()
    {
        saveDefaultConfig();
        // Only copied when absent, so an edited copy in the data folder is never overwritten.
        if (!new File(getDataFolder(), MESSAGES_FILE).exists())
        {
            saveResource(MESSAGES_FILE, false);
        }

        // Parsed from the jar, not from the data-folder copy: the bundled messages are the
        // missing-key fallback.
        bundledMessages = YamlConfiguration.loadConfiguration(new InputStreamReader(
                Objects.requireNonNull(getResource(MESSAGES_FILE)), StandardCharsets.UTF_8));
        // Set before reloadFiles, so messages exist from the jar copy even when the reload fails.
        messages = new Messages(bundledMessages);

        String error = reloadFiles();
        if (error != null)
        {
            // Keep the defaults, say what is wrong, and do not fail to enable over user config.
            getLogger().severe("Could not load " + error
                    + ". Using defaults and no arenas until /koth reload succeeds.");
        }

        wins = new Wins(this);

        getServer().getPluginManager().registerEvents(this, this);

        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS,
                (ReloadableRegistrarEvent<Commands> registrarEvent) ->
                        registrarEvent.registrar().register(new KothCommand(this).node(),
                                "King of the Hill events"));

        // The scheduler works the interval: everything between the last check and this one,
        // every second.
        lastScheduleCheck = clock.instant();
        // 20 ticks is one second at the normal tick rate; the first check runs one second after
        // enable.
        getServer().getScheduler().runTaskTimer(this, this::checkSchedule, 20L, 20L);

        // PlaceholderAPI is optional; without it there is no expansion and onDisable skips
        // unregistering.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI"))
        {
            expansion = new KothExpansion(this);
            expansion.register();
        }

        // Needed even after a failed reload, which publishes nothing, so the snapshot shows the
        // default schedule's next start.
        publishSnapshot();
    }

    @Override
    public void onDisable()
    {
        // Ends a running event here too, since nothing else ends it when the plugin goes down.
        if (event != null)
        {
            event.end();
            event = null;
        }
        if (expansion != null)
        {
            expansion.unregister();
        }
    }

    // Accessors for the rest of the package. They return the live fields, so a caller that needs
    // a consistent view should read each one once into a local.

    /** The live configuration instance. */
    KothConfig config()
    {
        return config;
    }

    Messages messages()
    {
        return messages;
    }

    Map<String, Arena> arenas()
    {
        return arenas;
    }

    boolean arenasLoaded()
    {
        return arenasLoaded;
    }

    KothEvent event()
    {
        return event;
    }

    public Wins wins()
    {
        return wins;
    }

    public Clock clock()
    {
        return clock;
    }

    /**
     * The published view of the event, idle when nothing is running. A volatile reference, so
     * other threads see the latest one.
     */
    public Snapshot snapshot()
    {
        return snapshot;
    }

    /** Replaces the clock, so scheduler tests can walk a fixed fixture forward. */
    void useClock(Clock testClock)
    {
        clock = testClock;
        // Reset with the clock, so the first check covers no interval between the old clock's time
        // and the new clock's time.
        lastScheduleCheck = testClock.instant();
    }

    void broadcast(String key, Map<String, ?> placeholders)
    {
        // Built once and sent to every recipient.
        Component message = messages.get(key, placeholders);
        for (var player : getServer().getOnlinePlayers())
        {
            player.sendMessage(message);
        }
        // The console is not among the online players.
        getServer().getConsoleSender().sendMessage(message);
    }

    void publishSnapshot()
    {
        // Null when the schedule has no upcoming start.
        Instant next = config.schedule().next(clock.instant(), config.timezone())
                .map(Schedule.Start::at)
                .orElse(null);
        snapshot = event == null ? Snapshot.idle(next) : event.snapshot(next);
    }

    /**
     * Starts an arena's event now. The scheduler starts events through here as well.
     *
     * @return {@code null} when started; otherwise the localised reason for refusing.
     */
    Component start(String arenaName)
    {
        // Checked first: a start request is refused while any event runs, whatever the arena.
        if (event != null)
        {
            return messages.get("already-running", Map.of("arena", event.arena().name()));
        }
        Arena arena = arenas.get(arenaName);
        if (arena == null)
        {
            return messages.get("arena-unknown", Map.of("arena", arenaName));
        }
        if (!arena.complete())
        {
            return messages.get("arena-incomplete", Map.of("arena", arena.name()));
        }
        // The arena's world must be loaded at start time, not only named.
        if (getServer().getWorld(arena.world()) == null)
        {
            return messages.get("world-not-loaded",
                    Map.of("world", arena.world(), "arena", arena.name()));
        }
        // Gets the config instance current at this moment; a later reload assigns a new instance
        // to the field instead of changing this one.
        event = new KothEvent(this, arena, config, clock);
        // Published at once, so readers see the new event right away.
        publishSnapshot();
        return null;
    }

    /** @return {@code true} when an event was running and is now stopped. */
    boolean stop()
    {
        if (event == null)
        {
            return false;
        }
        // Read before finished, which clears event.
        String arena = event.arena().name();
        // Ended before the broadcast, so the stop message goes out once the event is already over.
        finished(event);
        broadcast("event-stopped", Map.of("arena", arena));
        return true;
    }

    /**
     * Ends an event and clears it if it is still the current one, so a second call for the same
     * event is harmless.
     */
    void finished(KothEvent ended)
    {
        // end runs even when another event has already replaced this one; only the field is
        // guarded.
        ended.end();
        if (event == ended)
        {
            event = null;
        }
        publishSnapshot();
    }

    // ---- Scheduling and announcements ----

    /**
     * Fires the announcements and starts that have come due since the last check. Runs on the main
     * thread: starting an event mutates the same state the rest of the plugin reads.
     */
    private void checkSchedule()
    {
        Instant now = clock.instant();
        Instant from = lastScheduleCheck;
        // Advanced before any work, so the next check starts where this one ends and no interval
        // is handled twice.
        lastScheduleCheck = now;
        // Nothing fires on a check where the clock did not move forward.
        if (now.isAfter(from))
        {
            Schedule schedule = config.schedule();
            // A start is announced when the current time crosses `start - lead`, which is asking
            // for the starts between `from + lead` and `now + lead`.
            for (Duration lead : config.announceBefore())
            {
                for (Schedule.Start start : schedule.startsBetween(
                        from.plus(lead), now.plus(lead), config.timezone()))
                {
                    // toMinutes truncates, so a 90-second lead is announced as 1 minute.
                    broadcast("announce", Map.of("arena", start.arena(),
                            "minutes", lead.toMinutes()));
                }
            }
            // When several starts fall in one interval, the first that succeeds sets event and the
            // rest are skipped below.
            for (Schedule.Start start : schedule.startsBetween(from, now, config.timezone()))
            {
                if (event != null)
                {
                    // Only one event runs at a time, so the start is skipped and logged.
                    getLogger().warning("Scheduled KOTH on '" + start.arena()
                            + "' skipped: an event is already running on '"
                            + event.arena().name() + "'");
                    continue;
                }
                // The refusal is localised text; it is flattened to plain text for the log.
                Component error = start(start.arena());
                if (error != null)
                {
                    getLogger().warning("Scheduled KOTH on '" + start.arena()
                            + "' not started: "
                            + PlainTextComponentSerializer.plainText().serialize(error));
                }
            }
        }
        // Every check, since the next start moves as time passes.
        publishSnapshot();
    }

    // ---- Listeners ----

    @EventHandler
    public void onQuit(PlayerQuitEvent quit)
    {
        if (event != null)
        {
            event.quit(quit.getPlayer());
        }
    }

    /**
     * At MONITOR, after other plugins have handled the death; cancelled deaths are ignored.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent death)
    {
        if (event != null)
        {
            event.died(death.getPlayer());
        }
    }

    // ---- File handling ----

    /**
     * Loads {@code config.yml}, {@code messages.yml} and {@code arenas.yml}, and replaces the
     * running {@link #config}, {@link #messages} and {@link #arenas} with the results. Nothing is
     * assigned on failure, so a bad edit leaves the running state intact.
     *
     * @return {@code null} on success; otherwise the file that failed to load and why.
     */
    String reloadFiles()
    {
        YamlConfiguration configYaml;
        YamlConfiguration messagesYaml;
        YamlConfiguration arenasYaml;
        try
        {
            configYaml = loadYaml("config.yml");
            messagesYaml = loadYaml(MESSAGES_FILE);
            // A missing arenas.yml is not an error; it yields an empty registry.
            arenasYaml = new File(getDataFolder(), ARENAS_FILE).exists()
                    ? loadYaml(ARENAS_FILE)
                    : new YamlConfiguration();
        }
        catch (InvalidConfigurationException e)
        {
            // loadYaml always wraps the original exception, so the cause is never null here.
            getLogger().warning(e.getMessage() + System.lineSeparator() + e.getCause().getMessage());
            return e.getMessage();
        }
        // Keys missing from the user's file fall back to the jar copy.
        messagesYaml.setDefaults(bundledMessages);

        // Problems in individual values are reported through the logger.
        config = KothConfig.parse(configYaml, getLogger()::warning);
        messages = new Messages(messagesYaml);
        arenas = Arena.load(arenasYaml, getLogger()::warning);
        // True even when arenas.yml did not exist and the registry is empty.
        arenasLoaded = true;

        // Schedule lines for unknown arenas are kept, but warned about so a typo does not go
        // unnoticed.
        for (Schedule.Entry entry : config.schedule().entries())
        {
            // Case-insensitive lookup, so a schedule line differing from the arena name only in
            // case is accepted.
            if (!arenas.containsKey(entry.arena()))
            {
                getLogger().warning("Schedule line for arena '" + entry.arena()
                        + "': there is no such arena (/koth list)");
            }
        }
        // The reloaded schedule can move the next start.
        publishSnapshot();
        return null;
    }

    /**
     * Writes the arena registry to {@code arenas.yml}, rewriting the whole file.
     *
     * @return {@code null} on success; otherwise the write failure, already logged.
     */
    String saveArenas()
    {
        // Starts from an empty document, so comments and unknown keys in the old file are not
        // kept.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().setHeader(List.of(
                "KOTH arenas. Manage them in game with /koth create, pos1, pos2 and delete."));
        Arena.save(yaml, arenas.values());
        try
        {
            yaml.save(new File(getDataFolder(), ARENAS_FILE));
            return null;
        }
        catch (IOException e)
        {
            getLogger().severe("Could not save " + ARENAS_FILE + ": " + e.getMessage());
            // getMessage can be null; the result is then the text "null", never null, so callers
            // still see a failure.
            return String.valueOf(e.getMessage());
        }
    }

    /**
     * Loads one YAML file from the data folder. Read and parse failures become an
     * {@link InvalidConfigurationException} that names the file.
     */
    private YamlConfiguration loadYaml(String name) throws InvalidConfigurationException
    {
        YamlConfiguration yaml = new YamlConfiguration();
        try
        {
            yaml.load(new File(getDataFolder(), name));
            return yaml;
        }
        catch (IOException | InvalidConfigurationException e)
        {
            // Only the first line of the message is kept.
            String reason = String.valueOf(e.getMessage()).lines().findFirst().orElse("");
            throw new InvalidConfigurationException(name + ": " + reason, e);
        }
    }
}
