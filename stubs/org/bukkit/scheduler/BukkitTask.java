// Stand-in for the Paper API's BukkitTask: a scheduled task, which can be cancelled.
package org.bukkit.scheduler;

/**
 * This class has only cancel, with no task id, owner or isCancelled.
 */
public final class BukkitTask {

    final Runnable runnable;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Runnable runnable, long due, long period) {
        this.runnable = runnable;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
