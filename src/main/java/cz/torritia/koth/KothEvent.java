package cz.torritia.koth;

import cz.torritia.koth.arena.Arena;
import cz.torritia.koth.config.KothConfig;
import cz.torritia.koth.config.Messages;
import cz.torritia.koth.game.CaptureGame;
import cz.torritia.koth.game.Snapshot;

import java.time.Clock;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Logger;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * One running King of the Hill event: a {@link CaptureGame} plus the server-facing work — feeding
 * it the players standing in the zone on every sample tick and mirroring the result into the
 * boss bar and a particle outline of the zone.
 *
 * <p>One boss bar is reused for the event and shown to or hidden from viewers.</p>
 *
 * <p>Only living players in survival or adventure mode inside the zone count as occupants.</p>
 */
final class KothEvent {

    /** Sample period in ticks. */
    static final long SAMPLE_TICKS = 10L;

    /** Horizontal distance from the zone within which players are shown its outline. */
    private static final double PARTICLE_RANGE = 48.0;

    /** Size of each dust particle in the outline. */
    private static final float PARTICLE_SIZE = 1.5f;

    private final KothPlugin plugin;
    private final Arena arena;
    private final KothConfig config;
    private final CaptureGame game;
    /**
     * One bar for the whole event, so showing it twice or hiding it from a non-viewer is harmless.
     */
    private final BossBar bar = BossBar.bossBar(Component.empty(), 0f, BossBar.Color.WHITE, BossBar.Overlay.PROGRESS);
    private final BukkitTask task;
    private final List<Arena.Point> outline;

    /**
     * The current capper's plain name, cached when they take the zone.
     */
    private String capperName = "";

    KothEvent(final KothPlugin plugin, final Arena arena, final KothConfig config, final Clock clock) {
        this.plugin = plugin;
        this.arena = arena;
        this.config = config;
        this.game = new CaptureGame(clock, config.captureTime(), config.maxDuration());
        // Computed once, because the arena does not change during the event.
        this.outline = arena.outline(0.5);
        plugin.broadcast("event-started", Map.of(
                "arena", arena.name(),
                "capture-time", Messages.time(config.captureTime())));
        // Delay 0 takes the first sample on the next tick, then every 10 ticks (half a second at
        // 20 ticks per second).
        this.task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 0L, SAMPLE_TICKS);
    }

    Arena arena() {
        return this.arena;
    }

    CaptureGame game() {
        return this.game;
    }

    /**
     * The capper's name for display and status output — empty when nobody holds the zone,
     * otherwise the name cached when they took it.
     */
    String capperName() {
        // The capper check hides a stale cached name once the zone is lost.
        return this.game.capper() == null ? "" : this.capperName;
    }

    /** One sample: count the occupants, step the game, relay its announcements, refresh the HUD. */
    private void tick() {
        // If the world is not loaded, the set stays empty and the game sees an empty zone.
        final Map<UUID, Player> inZone = new HashMap<>();
        final World world = this.plugin.getServer().getWorld(this.arena.world());
        if (world != null) {
            for (final Player player : world.getPlayers()) {
                if (counts(player)) {
                    inZone.put(player.getUniqueId(), player);
                }
            }
        }

        for (final CaptureGame.Event event : this.game.update(inZone.keySet())) {
            // Null when the capper is not among this sample's occupants. CAPPER_CHANGED and WON
            // dereference it, so they rely on being reported only for an occupant.
            final Player capper = inZone.get(this.game.capper());
            switch (event) {
                case CAPPER_CHANGED -> {
                    // Cache the capper's name now, while they are the one in the zone.
                    this.capperName = capper.getName();
                    this.plugin.broadcast("capper-new", Map.of("player", this.capperName, "arena", this.arena.name()));
                }
                case CONTESTED -> this.plugin.broadcast("contested", Map.of("arena", this.arena.name()));
                case WON -> {
                    win(capper);
                    return; // win() ended the event — the HUD state must not survive it
                }
                case TIMEOUT -> {
                    // No winner: end the event without awarding a win.
                    this.plugin.finished(this);
                    this.plugin.broadcast("timeout", Map.of("arena", this.arena.name()));
                    return;
                }
            }
        }
        // The HUD is refreshed only after every event in this sample has been handled, so it shows
        // the post-update state.
        updateBossBar();
        showZone(world);
        this.plugin.publishSnapshot();
    }

    /**
     * Draws the zone outline for the players close enough to see it. The dust color doubles as
     * state feedback (white / green / red).
     */
    private void showZone(final World world) {
        if (!this.config.zoneParticles() || world == null) {
            return;
        }
        // Contested takes precedence over a capper, matching the boss bar colors.
        final Color color = this.game.contested() ? Color.RED
                : this.game.capper() != null ? Color.LIME : Color.WHITE;
        final Particle.DustOptions options = new Particle.DustOptions(color, PARTICLE_SIZE);
        for (final Player player : world.getPlayers()) {
            final Location at = player.getLocation();
            // Only horizontal distance is tested, so players far above or below still see the
            // outline.
            if (!this.arena.near(world.getName(), at.getX(), at.getZ(), PARTICLE_RANGE)) {
                continue;
            }
            for (final Arena.Point p : this.outline) {
                // force = true: send the particle regardless of the client's particle settings.
                player.spawnParticle(Particle.DUST, p.x(), p.y(), p.z(), 1, 0, 0, 0, 0, options, true);
            }
        }
    }

    /**
     * Whether a player holds the zone: alive, in survival or adventure mode, and inside it.
     */
    private boolean counts(final Player player) {
        final GameMode mode = player.getGameMode();
        final Location at = player.getLocation();
        // Dead, creative and spectator players never count, even when standing in the zone.
        return !player.isDead()
                && (mode == GameMode.SURVIVAL || mode == GameMode.ADVENTURE)
                && this.arena.contains(at.getWorld().getName(), at.getX(), at.getY(), at.getZ());
    }

    // --- Win -----------------------------------------------------------

    private void win(final Player winner) {
        // The plugin is told the event finished before anything is announced or rewarded.
        this.plugin.finished(this);
        this.plugin.broadcast("won", Map.of("player", winner.getName(), "arena", this.arena.name()));
        this.plugin.wins().add(winner);
        runRewards(this.config.rewards(), winner.getName(),
                command -> this.plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(), command),
                this.plugin.getLogger());
    }

    /**
     * Dispatches each reward with {@code %player%} substituted, a leading {@code "/"} stripped, and
     * the dispatch result checked — a reward that fails or whose command does not exist is logged
     * rather than being a silent no-op. A throwing dispatcher (a broken reward command) is caught
     * per command and does not abort the rest of the list.
     */
    static void runRewards(final List<String> commands, final String player,
            final Predicate<String> dispatch, final Logger log) {
        for (final String command : commands) {
            String line = command.replace("%player%", player);
            // Only one leading slash is stripped: "//give" becomes "/give".
            line = line.startsWith("/") ? line.substring(1) : line;
            try {
                if (!dispatch.test(line)) {
                    log.warning("Reward command failed or does not exist: " + line);
                }
            } catch (final RuntimeException e) {
                log.warning("Reward command threw an error: " + line + " (" + e + ")");
            }
        }
    }

    // --- Boss bar ------------------------------------------------------

    private void updateBossBar() {
        if (!this.config.bossbar()) {
            return;
        }
        final Map<String, String> placeholders = Map.of(
                "arena", this.arena.name(),
                "player", capperName(),
                "time-left", Messages.time(this.game.captureTimeLeft()),
                "event-time-left", Messages.time(this.game.eventTimeLeft()));

        final boolean capturing = this.game.capper() != null;
        final String key = this.game.contested() ? "bossbar-contested"
                : capturing ? "bossbar-capturing" : "bossbar-empty";
        // Progress is 0 while nobody holds the zone, so an empty or contested-without-capper bar
        // reads empty.
        this.bar.name(this.plugin.messages().get(key, placeholders))
                .progress(capturing ? this.game.progress() : 0f)
                .color(this.game.contested() ? BossBar.Color.RED
                        : capturing ? BossBar.Color.GREEN : BossBar.Color.WHITE);

        // Visibility is reapplied to every online player on each update, so a player who changes
        // world picks up the right state on the next sample.
        for (final Player player : this.plugin.getServer().getOnlinePlayers()) {
            // Compared by world name against the arena's world.
            if (this.config.bossbarWorldOnly() && !player.getWorld().getName().equals(this.arena.world())) {
                player.hideBossBar(this.bar);
            } else {
                player.showBossBar(this.bar);
            }
        }
    }

    /**
     * The event's live state as a snapshot; {@code nextStart} is supplied by the caller.
     */
    Snapshot snapshot(final Instant nextStart) {
        return new Snapshot(true, this.arena.name(), capperName(),
                Math.round(this.game.progress() * 100f),
                this.game.captureTimeLeft(), nextStart);
    }

    // --- Incidents -----------------------------------------------------

    /** A participant quit: hide their boss bar and tell the game they left. */
    void quit(final Player player) {
        // The bar is hidden now because end() reaches only players still online.
        player.hideBossBar(this.bar);
        this.game.playerLeft(player.getUniqueId());
    }

    /**
     * A participant died: tell the game they left.
     */
    void died(final Player player) {
        // The player stays online, so the bar is left visible.
        this.game.playerLeft(player.getUniqueId());
    }

    /** Stops sampling and hides the boss bar from every online player. */
    void end() {
        // Cancelled first so no later sample can show the bar again after it is hidden.
        this.task.cancel();
        for (final Player player : this.plugin.getServer().getOnlinePlayers()) {
            player.hideBossBar(this.bar);
        }
    }
}
