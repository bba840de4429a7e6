package cz.torritia.koth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class KothEventTest {

    @Test
    void rewardsAreFilledAndAFailureOrThrowDoesNotStopTheRest() {
        List<String> dispatched = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        KothEvent.runRewards(List.of("/give %player% 1", "//x", "boom", "fail", "say %player%"), "alice", line -> {
            dispatched.add(line);
            if (line.equals("boom")) {
                throw new IllegalStateException("broken");
            }
            return !line.equals("fail");
        }, log);
        assertEquals(List.of("give alice 1", "/x", "boom", "fail", "say alice"), dispatched);
        assertEquals(List.of("Reward command threw an error: boom (java.lang.IllegalStateException: broken)",
                "Reward command failed or does not exist: fail"), warnings);
    }
}
