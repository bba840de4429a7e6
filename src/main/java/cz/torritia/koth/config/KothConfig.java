/*
 * Builds the plugin settings from a configuration section. parse reads each key, checks it, and
 * falls back to the defaults in DEFAULT when a value is missing or wrong, reporting problems
 * through warn. The record it returns holds lists that cannot be changed, because the compact
 * constructor copies them.
 */
package cz.torritia.koth.config;

import cz.torritia.koth.schedule.Schedule;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Plugin-wide settings from {@code config.yml}. Missing keys keep their defaults and a bad value
 * keeps its default too — with a warning through {@code warn} rather than a failed start — so a
 * mistyped number never takes the plugin down.
 */
public record KothConfig(Duration captureTime,
                         Duration maxDuration,
                         ZoneId timezone,
                         Schedule schedule,
                         List<Duration> announceBefore,
                         boolean bossbar,
                         boolean bossbarWorldOnly,
                         boolean zoneParticles,
                         List<String> rewards) {

    /**
     * Capture time is counted in seconds, but max-duration below is counted in minutes.
     */
    private static final int DEFAULT_CAPTURE_SECONDS = 180;
    private static final int DEFAULT_MAX_MINUTES = 15;

    /**
     * The system time zone is read once, when the class loads.
     */
    public static final KothConfig DEFAULT = new KothConfig(
            Duration.ofSeconds(DEFAULT_CAPTURE_SECONDS),
            Duration.ofMinutes(DEFAULT_MAX_MINUTES),
            ZoneId.systemDefault(),
            Schedule.EMPTY,
            List.of(Duration.ofMinutes(10), Duration.ofMinutes(5), Duration.ofMinutes(1)),
            true, false, true,
            List.of());

    /**
     * List.copyOf makes both lists unmodifiable. It throws if either list, or any element in it,
     * is null.
     */
    public KothConfig {
        announceBefore = List.copyOf(announceBefore);
        rewards = List.copyOf(rewards);
    }

    public static KothConfig parse(ConfigurationSection root, Consumer<String> warn) {
        // Both keys go through positive. For example, capture-time: 0 logs a warning and becomes
        // 180 seconds.
        Duration captureTime = Duration.ofSeconds(positive(root, "capture-time", DEFAULT_CAPTURE_SECONDS, warn));
        Duration maxDuration = Duration.ofMinutes(positive(root, "max-duration", DEFAULT_MAX_MINUTES, warn));

        ZoneId timezone = ZoneId.systemDefault();
        // A missing or blank value keeps the server zone. Surrounding spaces are trimmed before
        // the lookup.
        String zoneName = root.getString("timezone", "");
        if (!zoneName.isBlank()) {
            try {
                timezone = ZoneId.of(zoneName.trim());
            } catch (DateTimeException e) {
                // At this point timezone still holds the system default, so the message names the
                // zone that will really be used.
                warn.accept("config.yml: unknown timezone '" + zoneName + "', using the server's time zone " + timezone);
            }
        }

        // When the key is present, the list starts empty and replaces the defaults, so
        // announce-before: [] turns announcements off. When the key is absent, the list stays at
        // 10, 5 and 1 minutes.
        List<Duration> announceBefore = new ArrayList<>(
                root.isSet("announce-before") ? List.of() : DEFAULT.announceBefore);
        for (Object minutes : root.getList("announce-before", List.of())) {
            // Only whole positive numbers are accepted. Values such as 2.5, "5" or 0 are each
            // skipped with a warning.
            if (minutes instanceof Integer m && m > 0) {
                announceBefore.add(Duration.ofMinutes(m));
            } else {
                warn.accept("config.yml: announce-before value '" + minutes + "' is not a positive whole number, skipped");
            }
        }

        // This only warns and keeps both values. A capture time of 900 s against 10 min can never
        // produce a win.
        if (captureTime.compareTo(maxDuration) > 0) {
            warn.accept("config.yml: capture-time (" + captureTime.toSeconds() + " s) is longer than max-duration ("
                    + maxDuration.toMinutes() + " min): nobody can win before the event ends");
        }

        // The comparison ignores case. An unknown value still ends up as "all", because only
        // "world" sets bossbarWorldOnly.
        String visibleTo = root.getString("bossbar.visible-to", "all").toLowerCase(Locale.ROOT);
        if (!visibleTo.equals("all") && !visibleTo.equals("world")) {
            warn.accept("config.yml: bossbar.visible-to must be 'all' or 'world', using 'all'");
        }

        return new KothConfig(
                captureTime,
                maxDuration,
                timezone,
                Schedule.parse(root.getStringList("schedule"), warn),
                announceBefore,
                root.getBoolean("bossbar.enabled", true),
                visibleTo.equals("world"),
                root.getBoolean("zone-particles", true),
                root.getStringList("rewards"));
    }

    /**
     * A missing key returns def without a warning. Anything that is not a positive Integer, such
     * as "3m", -1 or 1.5, warns and returns def.
     */
    private static int positive(ConfigurationSection root, String key, int def, Consumer<String> warn) {
        Object raw = root.get(key);
        if (raw == null) {
            return def;
        }
        if (raw instanceof Integer value && value > 0) {
            return value;
        }
        warn.accept("config.yml: " + key + " must be a positive whole number, not '" + raw + "', using " + def);
        return def;
    }
}
