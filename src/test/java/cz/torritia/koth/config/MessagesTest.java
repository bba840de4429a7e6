/*
 * Checks the clock-style format of Messages.time, and how get fills the tags in a message read
 * from YAML.
 */
package cz.torritia.koth.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.time.Duration;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void timesShowHoursAndDaysOnlyWhenNeeded() {
        // Partial seconds round up, so 4001 ms shows as 0:05.
        assertEquals("0:05", Messages.time(Duration.ofMillis(4001)));
        assertEquals("1:04:32", Messages.time(Duration.ofSeconds(3872)));
        // 90061 s is one day plus 3661 s, which is one hour, one minute and one second.
        assertEquals("1d 1:01:01", Messages.time(Duration.ofSeconds(90061)));
        assertEquals("0:00", Messages.time(Duration.ofSeconds(-5)));
    }

    @Test
    void aMissingKeyShowsItselfAndValuesAreInsertedUnparsed() {
        Messages messages = new Messages(YamlConfiguration.loadConfiguration(new StringReader(
                "prefix: '<red>!</red> '\nhello: '<prefix>hi <name> <who>'")));
        // <prefix> is replaced by the prefix message, parsed, so its red tag vanishes. A String
        // value goes in as literal text even when it looks like a tag, and a Component goes in as
        // it is.
        Component hello = messages.get("hello", Map.of("name", "<bold>x", "who", Component.text("y")));
        assertEquals("! hi <bold>x y", PlainTextComponentSerializer.plainText().serialize(hello));
        // An unknown key yields the key's own text.
        assertEquals("missing-key", PlainTextComponentSerializer.plainText().serialize(messages.get("missing-key")));
    }
}
