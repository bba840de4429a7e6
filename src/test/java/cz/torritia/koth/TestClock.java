/*
 * Returns whatever instant the constructor or the last advance set, so time moves only when a test
 * says so; the zone is always UTC, and withZone ignores its argument and returns this clock.
 */
package cz.torritia.koth;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/** A clock that tests move by hand. */
public final class TestClock extends Clock {

    private Instant now;

    public TestClock(String start) {
        now = Instant.parse(start);
    }

    public void advance(Duration step) {
        now = now.plus(step);
    }

    @Override
    public Instant instant() {
        return now;
    }

    @Override
    public ZoneId getZone() {
        return ZoneOffset.UTC;
    }

    @Override
    public Clock withZone(ZoneId zone) {
        return this;
    }
}
