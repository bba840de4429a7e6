/*
 * Parses schedule lines made of a day, an HH:MM time and an arena name, then checks which lines
 * are refused and which starts next and startsBetween return, all in UTC.
 */
package cz.torritia.koth.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScheduleTest {

    private static Schedule.Start start(String at, String arena) {
        return new Schedule.Start(Instant.parse(at), arena);
    }

    @Test
    void badLinesAreWarnedAndSkipped() {
        List<String> warnings = new ArrayList<>();
        // Exactly one of the six lines parses, and each of the other five is warned about and
        // skipped.
        Schedule schedule = Schedule.parse(List.of("mon 7:05 a", "MONDAY 10:00 a", "TUE 24:00 a", " ",
                "WED 7:5 a", "DAILY 10:00 a b"), warnings::add);
        assertEquals(1, schedule.entries().size());
        assertEquals(5, warnings.size());
    }

    @Test
    void startsAreStrictlyAfterAndTheUpperBoundIsInclusive() {
        // 2026-12-16 is a Wednesday.
        Schedule schedule = Schedule.parse(List.of("DAILY 12:00 a", "FRI 08:00 b"), warning -> { });
        // next is strictly after the given instant: from exactly 12:00, that day's 12:00 entry is
        // passed over for the next day's.
        assertEquals(start("2026-12-17T12:00:00Z", "a"),
                schedule.next(Instant.parse("2026-12-16T12:00:00Z"), ZoneOffset.UTC).orElseThrow());
        // From that next-day 12:00, the Friday 08:00 entry for b comes before the following daily
        // one.
        assertEquals(start("2026-12-18T08:00:00Z", "b"),
                schedule.next(Instant.parse("2026-12-17T12:00:00Z"), ZoneOffset.UTC).orElseThrow());
        // The window's end is included, so a start exactly at the upper bound is returned.
        assertEquals(List.of(start("2026-12-16T12:00:00Z", "a")), schedule.startsBetween(
                Instant.parse("2026-12-16T11:00:00Z"), Instant.parse("2026-12-16T12:00:00Z"), ZoneOffset.UTC));
        // The window's start is excluded, so the 12:00 at the lower bound is missing, and starts
        // from both entries come in time order.
        assertEquals(List.of(start("2026-12-17T12:00:00Z", "a"), start("2026-12-18T08:00:00Z", "b")),
                schedule.startsBetween(Instant.parse("2026-12-16T12:00:00Z"),
                        Instant.parse("2026-12-19T00:00:00Z"), ZoneOffset.UTC));
    }
}
