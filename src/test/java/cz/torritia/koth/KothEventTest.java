/*
 * Checks that runRewards fills %player% in each reward line, drops one leading slash, keeps
 * dispatching after a line returns false or throws, and logs one warning for each of those two
 * cases.
 */
package cz.torritia.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class KothEventTest {

    @Test
    void rewardsAreFilledAndAFailureOrThrowDoesNotStopTheRest() {
        List<String> dispatched = new ArrayList<>();
        LogLines warnings = new LogLines();
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(warnings);
        KothEvent.runRewards(List.of("/give %player% 1", "//x", "boom", "fail", "say %player%"), "alice", line -> {
            dispatched.add(line);
            if (line.equals("boom")) {
                throw new IllegalStateException("broken");
            }
            return !line.equals("fail");
        }, log);
        // '//x' loses only its first slash, and 'boom' and 'fail' were both dispatched, so the
        // lines after them still ran.
        assertEquals(List.of("give alice 1", "/x", "boom", "fail", "say alice"), dispatched);
        assertEquals(List.of("Reward command threw an error: boom (java.lang.IllegalStateException: broken)",
                "Reward command failed or does not exist: fail"), warnings.lines);
    }
}
