package cz.torritia.koth.config;

import java.time.Duration;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A view over {@code messages.yml}: every message is a {@link MiniMessage} format string addressed
 * by key, so players can reword them without touching the code. Missing keys fall back to the key
 * itself, which keeps a half-edited file readable instead of throwing.
 */
public final class Messages {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private final ConfigurationSection yaml;

    public Messages(ConfigurationSection yaml) {
        this.yaml = yaml;
    }

    public Component get(String key) {
        return get(key, Map.of());
    }

    /**
     * {@code placeholders} fill the message's {@code <tags>}: a {@link ComponentLike} is inserted as a
     * component, anything else as plain unparsed text, and {@code <prefix>} is always available.
     */
    public Component get(String key, Map<String, ?> placeholders) {
        TagResolver.Builder tags = TagResolver.builder()
                .resolver(Placeholder.parsed("prefix", text("prefix", "")));
        // A ComponentLike keeps its styling. Anything else is inserted literally, so a value that
        // looks like a tag is shown as typed rather than styled.
        placeholders.forEach((name, value) -> tags.resolver(value instanceof ComponentLike component
                ? Placeholder.component(name, component)
                : Placeholder.unparsed(name, String.valueOf(value))));
        // For a missing key, the key itself is parsed as the message text.
        return MINI_MESSAGE.deserialize(text(key, key), tags.build());
    }

    private String text(String key, String fallback) {
        String raw = yaml.getString(key);
        return raw != null ? raw : fallback;
    }

    /** {@code 4:32}, {@code 1:04:32} or {@code 2d 1:04:32} — days only when needed. */
    public static String time(Duration duration) {
        // Rounds up to whole seconds and clamps negatives to zero. 4001 ms gives 5 s and shows
        // "0:05"; 90061 s shows "1d 1:01:01".
        long total = Math.max(0, (duration.toMillis() + 999) / 1000);
        long days = total / 86_400, hours = total / 3600 % 24, minutes = total / 60 % 60, seconds = total % 60;
        if (days > 0) {
            return "%dd %d:%02d:%02d".formatted(days, hours, minutes, seconds);
        }
        return hours > 0
                ? "%d:%02d:%02d".formatted(hours, minutes, seconds)
                : "%d:%02d".formatted(minutes, seconds);
    }
}
