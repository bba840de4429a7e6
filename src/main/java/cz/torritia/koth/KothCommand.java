/*
 * Builds the /koth Brigadier tree and carries out each subcommand against state held by the
 * plugin: the arena map, the running event, the config and the messages. Player commands only read
 * that state. Arena setup commands check that arenas loaded, change the map, then go through
 * saved(), so the success reply is sent only after the write succeeds. Every executor replies to
 * the sender with a message key and returns 1, so handled errors never surface as Brigadier
 * failures.
 */
package cz.torritia.koth;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import cz.torritia.koth.arena.Arena;
import cz.torritia.koth.config.Messages;
import cz.torritia.koth.schedule.Schedule;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Declares the Brigadier command tree.
 *
 * <p>The literal is gated {@code requires(sender has koth.use or koth.admin)} — not left to the
 * executors — so a sender with neither never sees the command in the client's autocomplete. The
 * player-facing {@code status}/{@code next} are ungated (reachable by anyone holding either
 * group); everything from {@code koth create} onward carries {@code requires koth.admin}.</p>
 *
 * <p>Every reply is sent to the executing sender directly — never broadcast.</p>
 */
final class KothCommand {

    /**
     * Shows a start as date plus hour and minute, with no seconds and no zone; next() converts the
     * instant to the configured timezone before formatting.
     */
    private static final DateTimeFormatter START_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Nothing is cached from the plugin, so each command reads the arenas, event and config
     * current at the time it runs, including after a reload.
     */
    private final KothPlugin plugin;

    KothCommand(final KothPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds the command tree.
     */
    LiteralCommandNode<CommandSourceStack> node() {
        // The root's own executes runs status, so a bare /koth behaves like /koth status; admin
        // children filter themselves again through admin().
        return Commands.literal("koth")
                .requires(source -> source.getSender().hasPermission("koth.use")
                        || source.getSender().hasPermission("koth.admin"))
                .executes(ctx -> status(sender(ctx)))
                .then(Commands.literal("status")
                        .executes(ctx -> status(sender(ctx))))
                .then(Commands.literal("next")
                        .executes(ctx -> next(sender(ctx))))
                .then(admin("create")
                        .then(Commands.argument("arena", StringArgumentType.word())
                                .executes(ctx -> create(sender(ctx), arena(ctx)))))
                .then(admin("delete")
                        .then(arenaArgument().executes(ctx -> delete(sender(ctx), arena(ctx)))))
                .then(admin("pos1")
                        .then(arenaArgument().executes(ctx -> pos(sender(ctx), arena(ctx), 1))))
                .then(admin("pos2")
                        .then(arenaArgument().executes(ctx -> pos(sender(ctx), arena(ctx), 2))))
                .then(admin("list")
                        .executes(ctx -> list(sender(ctx))))
                .then(admin("info")
                        .then(arenaArgument().executes(ctx -> info(sender(ctx), arena(ctx)))))
                .then(admin("start")
                        .then(arenaArgument().executes(ctx -> start(sender(ctx), arena(ctx)))))
                .then(admin("stop")
                        .executes(ctx -> stop(sender(ctx))))
                .then(admin("reload")
                        .executes(ctx -> reload(sender(ctx))))
                .build();
    }

    /**
     * Requires koth.admin alone, so a sender holding only koth.use passes the root check but never
     * sees these children.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> admin(final String name) {
        return Commands.literal(name).requires(source -> source.getSender().hasPermission("koth.admin"));
    }

    /** A single-word arena argument that tab-completes against the currently loaded arena names. */
    private RequiredArgumentBuilder<CommandSourceStack, String> arenaArgument() {
        // Suggestions are matched by case-insensitive prefix: typing "Ca" becomes "ca" and offers
        // a loaded arena named "Castle". The create subcommand uses a plain word argument instead,
        // because its name is meant to be new.
        return Commands.argument("arena", StringArgumentType.word()).suggests((ctx, builder) -> {
            final String typed = builder.getRemainingLowerCase();
            plugin.arenas().keySet().stream()
                    .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(typed))
                    .forEach(builder::suggest);
            return builder.buildFuture();
        });
    }

    private static CommandSender sender(final CommandContext<CommandSourceStack> ctx) {
        return ctx.getSource().getSender();
    }

    private static String arena(final CommandContext<CommandSourceStack> ctx) {
        return StringArgumentType.getString(ctx, "arena");
    }

    /**
     * Always returns 1: a refusal such as an unknown arena is still a completed command, and its
     * error is shown as a message.
     */
    private int reply(final CommandSender sender, final String key, final Map<String, ?> placeholders) {
        sender.sendMessage(this.plugin.messages().get(key, placeholders));
        return 1;
    }

    private int reply(final CommandSender sender, final String key) {
        return reply(sender, key, Map.of());
    }

    /** Report when idle, report the running event when one is. */
    private int status(final CommandSender sender) {
        // A null event means idle; otherwise every figure is read live from the event's
        // CaptureGame.
        final KothEvent event = this.plugin.event();
        if (event == null) {
            return reply(sender, "status-idle");
        }
        // An empty name means no capper, and the "status-nobody" component is substituted, which
        // is why the placeholder map is typed Map<String, ?>.
        final String capper = event.capperName();
        return reply(sender, "status-running", Map.of(
                "arena", event.arena().name(),
                "player", capper.isEmpty() ? this.plugin.messages().get("status-nobody") : capper,
                "time-left", Messages.time(event.game().captureTimeLeft()),
                "event-time-left", Messages.time(event.game().eventTimeLeft())));
    }

    /**
     * Shows only the next scheduled start.
     */
    private int next(final CommandSender sender) {
        // The same instant drives both the schedule lookup and the "in" duration, so the shown
        // time and the countdown agree.
        final Instant now = this.plugin.clock().instant();
        final Optional<Schedule.Start> next = this.plugin.config().schedule().next(now, this.plugin.config().timezone());
        if (next.isEmpty()) {
            return reply(sender, "next-none");
        }
        return reply(sender, "next", Map.of(
                "arena", next.get().arena(),
                "time", next.get().at().atZone(this.plugin.config().timezone()).format(START_TIME),
                "in", Messages.time(Duration.between(now, next.get().at()))));
    }

    // --- admin: arena setup --------------------------------------------

    private int create(final CommandSender sender, final String name) {
        // Checked before any change so the arena set is never modified or saved while it failed to
        // load.
        if (!this.plugin.arenasLoaded()) {
            return reply(sender, "arenas-broken");
        }
        if (!Arena.validName(name)) {
            return reply(sender, "arena-invalid-name");
        }
        // The reply names the stored arena's name rather than the typed one.
        final Arena existing = this.plugin.arenas().get(name);
        if (existing != null) {
            return reply(sender, "arena-exists", Map.of("arena", existing.name()));
        }
        // A new arena starts with no world and no corners; pos1 and pos2 fill them in later.
        this.plugin.arenas().put(name, new Arena(name, null, null, null));
        return saved(sender, "arena-created", Map.of("arena", name));
    }

    private int delete(final CommandSender sender, final String name) {
        if (!this.plugin.arenasLoaded()) {
            return reply(sender, "arenas-broken");
        }
        final Arena arena = this.plugin.arenas().get(name);
        if (arena == null) {
            return reply(sender, "arena-unknown", Map.of("arena", name));
        }
        final KothEvent event = this.plugin.event();
        // Names are compared case-insensitively, so the running event's arena cannot be removed
        // under a differently cased name.
        if (event != null && event.arena().name().equalsIgnoreCase(arena.name())) {
            return reply(sender, "arena-in-use", Map.of("arena", arena.name()));
        }
        // The map is changed first; saved() then persists it and chooses between the success key
        // and "save-failed".
        this.plugin.arenas().remove(name);
        return saved(sender, "arena-deleted", Map.of("arena", arena.name()));
    }

    /** Defines the zone by standing in the corner; the world is taken from the player. */
    private int pos(final CommandSender sender, final String name, final int which) {
        // The corner comes from where the player stands, so console senders are refused.
        if (!(sender instanceof final Player player)) {
            return reply(sender, "players-only");
        }
        if (!this.plugin.arenasLoaded()) {
            return reply(sender, "arenas-broken");
        }
        final Arena arena = this.plugin.arenas().get(name);
        if (arena == null) {
            return reply(sender, "arena-unknown", Map.of("arena", name));
        }
        final Location at = player.getLocation();
        // Block coordinates are used, so a player at x = 10.7 sets corner x = 10.
        final Arena.BlockPos pos = new Arena.BlockPos(at.getBlockX(), at.getBlockY(), at.getBlockZ());
        // withPos records the player's world and may drop the other corner, which is checked
        // below.
        final Arena changed = arena.withPos(which, at.getWorld().getName(), pos);
        // Stored under the arena's own name, not the typed argument.
        this.plugin.arenas().put(arena.name(), changed);

        // The other corner was set before and is gone now — tell the admin it was cleared.
        final boolean otherCleared = (which == 1 ? arena.pos2() : arena.pos1()) != null
                && (which == 1 ? changed.pos2() : changed.pos1()) == null;
        // The other-cleared key is chosen only when the other corner existed before and is null
        // afterwards. Example: running pos1 while pos2 was set, and changed.pos2() comes back
        // null.
        return saved(sender, otherCleared ? "pos-set-other-cleared" : "pos-set", Map.of(
                "pos", "pos" + which,
                "arena", arena.name(),
                "world", changed.world(),
                "x", pos.x(), "y", pos.y(), "z", pos.z()));
    }

    /**
     * A non-null string from saveArenas() is an error text. It replaces the intended reply, so the
     * admin never sees a success message for a change that was not written.
     */
    private int saved(final CommandSender sender, final String key, final Map<String, ?> placeholders) {
        final String error = this.plugin.saveArenas();
        if (error != null) {
            return reply(sender, "save-failed", Map.of("error", error));
        }
        return reply(sender, key, placeholders);
    }

    private int list(final CommandSender sender) {
        // Names are joined with ", " in the map's own iteration order.
        if (this.plugin.arenas().isEmpty()) {
            return reply(sender, "arena-list-empty");
        }
        return reply(sender, "arena-list", Map.of("arenas", String.join(", ", this.plugin.arenas().keySet())));
    }

    private int info(final CommandSender sender, final String name) {
        final Arena arena = this.plugin.arenas().get(name);
        if (arena == null) {
            return reply(sender, "arena-unknown", Map.of("arena", name));
        }
        // Each unset field falls back to this shared "not-set" component; set corners are shown
        // via BlockPos.toString().
        final Component notSet = this.plugin.messages().get("not-set");
        return reply(sender, "arena-info", Map.of(
                "arena", arena.name(),
                "world", arena.world() != null ? arena.world() : notSet,
                "pos1", arena.pos1() != null ? arena.pos1().toString() : notSet,
                "pos2", arena.pos2() != null ? arena.pos2().toString() : notSet));
    }

    // --- admin: running events -----------------------------------------

    private int start(final CommandSender sender, final String arena) {
        // Null means the event started. KothEvent's constructor broadcasts "event-started" to
        // everyone, so only errors are sent to the sender here.
        final Component error = this.plugin.start(arena);
        if (error != null) {
            sender.sendMessage(error);
        }
        return 1;
    }

    private int stop(final CommandSender sender) {
        // A true result sends nothing from here; "not-running" is shown only when no event was
        // active.
        return this.plugin.stop() ? 1 : reply(sender, "not-running");
    }

    private int reload(final CommandSender sender) {
        // Stop any running event before the files are reloaded.
        this.plugin.stop();
        // Null means the files reloaded; otherwise the returned text is inserted into
        // "reload-failed".
        final String error = this.plugin.reloadFiles();
        return error == null ? reply(sender, "reload-success") : reply(sender, "reload-failed", Map.of("error", error));
    }
}
