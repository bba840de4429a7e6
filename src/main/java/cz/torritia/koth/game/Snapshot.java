package cz.torritia.koth.game;

import java.time.Duration;
import java.time.Instant;

/**
 * The event state as served to PlaceholderAPI: {@code capper} and {@code arena} are empty strings
 * outside an event.
 */
public record Snapshot(boolean active,
                       String arena,
                       String capper,
                       int progress,
                       Duration captureTimeLeft,
                       Instant nextStart) {

    /**
     * nextStart may be null; the placeholder then shows an empty string.
     */
    public static Snapshot idle(Instant nextStart) {
        return new Snapshot(false, "", "", 0, Duration.ZERO, nextStart);
    }
}
