package cz.torritia.koth.schedule;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * A weekly schedule of start times. Each entry starts at a fixed time-of-day in the given
 * timezone, on either a specific weekday or every day (DAILY). Parsing warns about bad lines
 * and keeps the rest. Occurrences are computed on demand rather than enumerated.
 */
public record Schedule(List<Entry> entries) {

    public static final Schedule EMPTY = new Schedule(List.of());

    /**
     * STRICT accepts "7:05" and "07:05" but rejects "24:00" and "7:5".
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("H:mm").withResolverStyle(ResolverStyle.STRICT);

    public Schedule { entries = List.copyOf(entries); }

    /** One scheduled start: {@code day == null} means every day, otherwise that weekday. */
    public record Entry(DayOfWeek day, LocalTime time, String arena) {

        /** The first start strictly after {@code after}, in {@code zone}. */
        Instant nextAfter(Instant after, ZoneId zone) {
            LocalDate today = after.atZone(zone).toLocalDate();
            // Scan today and the next seven days; a matching weekday always appears in that range.
            for (int i = 0; i <= 7; i++) {
                LocalDate date = today.plusDays(i);
                if (day != null && date.getDayOfWeek() != day) continue;
                // Times inside a DST gap are moved forward by the gap length, and times in an
                // overlap take the earlier offset, so one entry can yield an instant that differs
                // from its wall-clock time.
                Instant start = ZonedDateTime.of(date, time, zone).toInstant();
                if (start.isAfter(after)) return start;
            }
            throw new IllegalStateException("no start within 8 days");
        }
    }

    /** One concrete scheduled occurrence. */
    public record Start(Instant at, String arena) {}

    /**
     * Parses {@code lines}, warning about — and skipping — malformed ones.
     *
     * @param warn receives a human-readable warning per bad line
     */
    public static Schedule parse(List<String> lines, Consumer<String> warn) {
        List<Entry> entries = new ArrayList<>();
        for (String line : lines) {
            String where = "Schedule line '" + line + "': ";
            // A blank line trims to one empty part and is warned about. An arena name cannot
            // contain whitespace.
            String[] parts = line.trim().split("\\s+");
            if (parts.length != 3) {
                warn.accept(where + "expected '<DAY> <HH:mm> <arena>', skipped");
                continue;
            }
            DayOfWeek day;
            String dayText = parts[0].toUpperCase(Locale.ROOT);
            if (dayText.equals("DAILY")) {
                day = null;
            } else {
                day = dayOfWeek(dayText);
                if (day == null) {
                    warn.accept(where + "unknown day '" + parts[0] + "' (use MON, TUE, WED, THU, FRI, SAT, SUN or DAILY), skipped");
                    continue;
                }
            }
            LocalTime time;
            try {
                time = LocalTime.parse(parts[1], TIME);
            } catch (DateTimeParseException e) {
                warn.accept(where + "time '" + parts[1] + "' is not HH:mm (00:00-23:59), skipped");
                continue;
            }
            entries.add(new Entry(day, time, parts[2]));
        }
        return new Schedule(entries);
    }

    private static DayOfWeek dayOfWeek(String threeLetters) {
        for (DayOfWeek d : DayOfWeek.values()) {
            // Only exactly three letters match, so "MO" and "MONDAY" are both rejected.
            if (threeLetters.length() == 3 && d.name().startsWith(threeLetters)) return d;
        }
        return null;
    }

    /** The next occurrence strictly after {@code after}, across all entries, or empty if none. */
    public Optional<Start> next(Instant after, ZoneId zone) {
        // With no entries, the result is empty.
        return entries.stream()
                .map(e -> new Start(e.nextAfter(after, zone), e.arena()))
                .min(Comparator.comparing(Start::at));
    }

    /**
     * For each entry, its next occurrence strictly after {@code from}, kept only if it is not
     * after {@code to}.
     */
    public List<Start> startsBetween(Instant from, Instant to, ZoneId zone) {
        // Each entry contributes at most one start, so a DAILY entry over a three-day window
        // yields one start, not three.
        List<Start> out = new ArrayList<>();
        for (Entry e : entries) {
            Instant at = e.nextAfter(from, zone);
            // The upper bound is inclusive.
            if (!at.isAfter(to)) out.add(new Start(at, e.arena()));
        }
        return out;
    }
}
