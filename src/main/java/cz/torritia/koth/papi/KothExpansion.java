/*
 * Serves the %koth_...% placeholders to PlaceholderAPI. Each request reads a single snapshot of
 * the event from the plugin and maps the lowercased parameter to a string. Durations are formatted
 * with Messages.time.
 */
package cz.torritia.koth.papi;

import cz.torritia.koth.KothPlugin;
import cz.torritia.koth.config.Messages;
import cz.torritia.koth.game.Snapshot;

import java.time.Duration;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KothExpansion extends PlaceholderExpansion {

    private final KothPlugin plugin;
    private final String version;

    public KothExpansion(KothPlugin plugin) {
        this.plugin = plugin;
        this.version = plugin.getPluginMeta().getVersion();
    }

    @Override public @NotNull String getIdentifier() { return "koth"; }
    @Override public @NotNull String getAuthor() { return "jdoe"; }
    @Override public @NotNull String getVersion() { return version; }
    @Override public boolean persist() { return true; } // survive /papi reload

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        // Reading the snapshot once keeps every field of one answer consistent with the others.
        Snapshot state = plugin.snapshot();
        // Lowercasing lets %koth_ARENA% resolve the same as %koth_arena%.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "active" -> String.valueOf(state.active());
            case "arena" -> state.arena();
            case "capper" -> state.capper();
            case "progress" -> String.valueOf(state.progress());
            case "time_left" -> state.active() ? Messages.time(state.captureTimeLeft()) : "";
            // If the start time has already passed, Messages.time clamps the negative duration to
            // 0:00.
            case "next_start" -> state.nextStart() == null ? ""
                    : Messages.time(Duration.between(plugin.clock().instant(), state.nextStart()));
            // Requests made without a player get an empty string. The value may also be empty
            // while a lookup runs off the main thread.
            case "wins" -> player == null ? "" : plugin.wins().placeholder(player);
            // Returning null marks the parameter as unknown to PlaceholderAPI.
            default -> null;
        };
    }
}
