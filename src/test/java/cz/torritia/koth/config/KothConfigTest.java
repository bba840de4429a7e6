/*
 * Feeds YAML text to KothConfig.parse and collects each warning it reports, checking that a bad
 * value falls back to its default instead of failing the parse.
 */
package cz.torritia.koth.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class KothConfigTest {

    private final List<String> warnings = new ArrayList<>();

    private KothConfig parse(String yaml) {
        return KothConfig.parse(YamlConfiguration.loadConfiguration(new StringReader(yaml)), warnings::add);
    }

    @Test
    void badValuesWarnAndKeepTheDefaults() {
        // Six warnings: capture-time 0, a fractional max-duration, an unknown timezone, the 0 and
        // the quoted '3' in announce-before, and the unknown visible-to value.
        KothConfig config = parse("capture-time: 0\nmax-duration: 2.5\ntimezone: Mars/Base\n"
                + "announce-before: [5, 0, '3']\nbossbar: {visible-to: nobody}");
        assertEquals(KothConfig.DEFAULT.captureTime(), config.captureTime());
        assertEquals(KothConfig.DEFAULT.maxDuration(), config.maxDuration());
        assertEquals(KothConfig.DEFAULT.timezone(), config.timezone());
        // announce-before is filtered entry by entry, so the valid 5 survives as five minutes
        // while the others are dropped.
        assertEquals(List.of(Duration.ofMinutes(5)), config.announceBefore());
        assertFalse(config.bossbarWorldOnly());
        assertEquals(6, warnings.size());
    }

    @Test
    void anEmptyAnnounceBeforeTurnsAnnouncementsOff() {
        // An empty list is kept and means no announcements, while a missing key keeps the default;
        // neither warns.
        assertEquals(List.of(), parse("announce-before: []").announceBefore());
        assertEquals(KothConfig.DEFAULT.announceBefore(), parse("capture-time: 5").announceBefore());
        assertEquals(List.of(), warnings);
    }
}
