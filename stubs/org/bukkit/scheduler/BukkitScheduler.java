// Stand-in for the Paper API's BukkitScheduler: each server tick runs the tasks that are due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    /** First run after {@code delay} ticks (at least the next tick), then every {@code period}. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // The plugin is ignored, and a period of 0 or less runs the task once, while Bukkit
        // refuses a disabled plugin and repeats a zero period every tick.
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Runs once, on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    public void tick() {
        tick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.cancelled || task.due > tick) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "A task threw an exception", e);
            }
            task.due = tick + task.period;
            task.cancelled |= task.period <= 0;
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
