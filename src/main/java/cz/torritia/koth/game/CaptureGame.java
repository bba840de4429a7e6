package cz.torritia.koth.game;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The state of one running event: who holds the point, for how long, and when it is over. Time is
 * driven from outside ({@link #update}), which keeps the object small, testable and separate from
 * Bukkit.
 *
 * <p>A capper is chosen when exactly one player is inside the zone and nobody holds it. While two or
 * more players are inside, the capture does not advance. If the capper leaves the zone, their held
 * time is reset. The event is over when the capper reaches the capture time or the event time runs out.
 */
public final class CaptureGame {

    /** Everything {@link #update} can report happening. */
    public enum Event {
        /** Someone new started capturing. */
        CAPPER_CHANGED,
        /** A second player arrived, so the capture paused. */
        CONTESTED,
        /** The capper held the point until capture time was reached. */
        WON,
        /** {@code max-duration} ran out first. */
        TIMEOUT
    }

    private final Clock clock;
    private final Duration captureTime;
    private final Duration maxDuration;
    private final Instant startedAt;

    private Instant lastUpdate;
    private UUID capper;
    private Duration held = Duration.ZERO;
    private boolean contested;
    private boolean finished;

    public CaptureGame(Clock clock, Duration captureTime, Duration maxDuration) {
        this.clock = clock;
        this.captureTime = captureTime;
        this.maxDuration = maxDuration;
        this.startedAt = clock.instant();
        this.lastUpdate = startedAt;
    }

    /** Advances the game to "now"; {@code inZone} is everyone standing on the point, the capper included. */
    public List<Event> update(Set<UUID> inZone) {
        if (finished) {
            return List.of();
        }
        Instant now = clock.instant();
        Duration elapsed = Duration.between(lastUpdate, now);
        lastUpdate = now;

        // Uses the contested flag from the previous update, so the interval just ended counts by
        // how it began. A negative interval, from the clock going back, is never credited.
        if (capper != null && !contested && inZone.contains(capper) && !elapsed.isNegative()) {
            held = held.plus(elapsed);
        }
        // WON is checked before TIMEOUT, so a capture completing in the same update as the time
        // limit still wins.
        if (capper != null && held.compareTo(captureTime) >= 0) {
            finished = true;
            return List.of(Event.WON);
        }
        if (Duration.between(startedAt, now).compareTo(maxDuration) >= 0) {
            finished = true;
            return List.of(Event.TIMEOUT);
        }

        List<Event> events = new ArrayList<>(1);
        // After the reset, the same update can choose a new capper if exactly one player remains.
        if (capper != null && !inZone.contains(capper)) {
            playerLeft(capper); // the capper left the zone: the capture restarts from zero
        }
        // The point is contested whenever two or more players are inside, whether or not the
        // capper is one of them.
        boolean nowContested = inZone.size() >= 2;
        if (nowContested && !contested) {
            events.add(Event.CONTESTED);
        }
        // A capper is only picked from a lone player. An existing capper stays when others leave,
        // and with two or more inside nobody is picked.
        if (inZone.size() == 1 && capper == null) {
            capper = inZone.iterator().next();
            held = Duration.ZERO;
            events.add(Event.CAPPER_CHANGED);
        }
        contested = nowContested;
        return events;
    }

    /** {@code player} stopped holding the point; if they were the capper, the capture restarts. */
    public void playerLeft(UUID player) {
        if (player.equals(capper)) {
            capper = null;
            held = Duration.ZERO;
        }
    }

    public UUID capper() {
        return capper;
    }

    public Duration held() {
        return held;
    }

    public boolean contested() {
        return contested;
    }

    public boolean finished() {
        return finished;
    }

    /** The capture progress for the boss bar: {@code 0f..1f}. */
    public float progress() {
        // Clamped so a boss bar never gets a value above 1.
        return Math.min(1f, (float) held.toMillis() / captureTime.toMillis());
    }

    public Duration captureTimeLeft() {
        return captureTime.minus(held);
    }

    public Duration eventTimeLeft() {
        // Turns negative once the event time has passed.
        return Duration.between(clock.instant(), startedAt.plus(maxDuration));
    }

    public Duration captureTime() {
        return captureTime;
    }
}
