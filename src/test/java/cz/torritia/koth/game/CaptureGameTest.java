/*
 * Steps CaptureGame by hand: after() moves the shared clock, then passes the set of players
 * standing in the zone to update and returns the events that step raised.
 */
package cz.torritia.koth.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cz.torritia.koth.TestClock;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CaptureGameTest {

    private final TestClock clock = new TestClock("2026-12-16T12:00:00Z");
    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();

    private List<CaptureGame.Event> after(CaptureGame game, int seconds, UUID... inZone) {
        clock.advance(Duration.ofSeconds(seconds));
        return game.update(Set.of(inZone));
    }

    @Test
    void aContestPausesTheCaptureAndALeavingCapperResetsIt() {
        CaptureGame game = new CaptureGame(clock, Duration.ofSeconds(10), Duration.ofMinutes(5));
        assertEquals(List.of(CaptureGame.Event.CAPPER_CHANGED), after(game, 0, alice));
        // bob joining while alice holds raises CONTESTED, with alice having held for 2 s.
        assertEquals(List.of(CaptureGame.Event.CONTESTED), after(game, 2, alice, bob));
        assertEquals(List.of(), after(game, 5, alice, bob));
        // Five contested seconds add nothing, so held is still 2 s.
        assertEquals(Duration.ofSeconds(2), game.held());
        // Once alice is gone, bob alone takes over, and held restarts at zero rather than carrying
        // over her 2 s.
        assertEquals(List.of(CaptureGame.Event.CAPPER_CHANGED), after(game, 1, bob));
        assertEquals(bob, game.capper());
        assertEquals(Duration.ZERO, game.held());
        after(game, 1);
        // An empty zone clears the capper.
        assertNull(game.capper());
    }

    @Test
    void aWinIsCheckedBeforeTheTimeout() {
        // The capture time equals the event limit, so at 60 s both are reached; only WON is
        // raised, meaning the win is checked first.
        CaptureGame game = new CaptureGame(clock, Duration.ofSeconds(60), Duration.ofMinutes(1));
        after(game, 0, alice);
        assertEquals(List.of(CaptureGame.Event.WON), after(game, 60, alice));
        CaptureGame empty = new CaptureGame(clock, Duration.ofSeconds(60), Duration.ofMinutes(1));
        // With nobody capturing, the same 60 s raises TIMEOUT.
        assertEquals(List.of(CaptureGame.Event.TIMEOUT), after(empty, 60));
    }
}
