/*
 * Stores each record's raw message text in lines, without level or formatting, so tests compare
 * exact wording; flush and close have nothing to do.
 */
package cz.torritia.koth;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/** Collects the messages logged to the loggers it is added to. */
final class LogLines extends Handler {

    final List<String> lines = new ArrayList<>();

    @Override
    public void publish(LogRecord record) {
        lines.add(record.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
