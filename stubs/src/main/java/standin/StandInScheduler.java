// Part of the stand-in server: the scheduler. Time only passes when the server runs ticks (`tick n`); on
// each tick the due tasks run in the order they were scheduled. A disabled plugin's tasks are cancelled.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks on the caller's thread only when tick() is called, never on a clock as a running
 * Bukkit server does, and a task scheduled during a tick waits at least until the next one.
 */
public class StandInScheduler implements BukkitScheduler {
    private static final class Entry {
        final BukkitTask task;
        final Runnable runnable;
        final long period;
        long nextRun;

        Entry(BukkitTask task, Runnable runnable, long nextRun, long period) {
            this.task = task;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    private final Logger logger;
    private final List<Entry> entries = new ArrayList<>();
    private int nextId = 1;
    private long currentTick;

    public StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    /** period 0 runs the task once. */
    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " is disabled and cannot schedule tasks");
        }
        BukkitTask task = new BukkitTask(nextId++, plugin);
        entries.add(new Entry(task, runnable, currentTick + Math.max(1, delay), period));
        return task;
    }

    /** Runs one server tick. */
    public void tick() {
        currentTick++;
        List<Entry> due = new ArrayList<>();
        for (Entry entry : entries) {
            if (!entry.task.isCancelled() && entry.nextRun <= currentTick) {
                due.add(entry);
            }
        }
        for (Entry entry : due) {
            if (entry.task.isCancelled()) {
                continue;
            }
            try {
                entry.runnable.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + entry.task.getTaskId() + " for "
                    + entry.task.getOwner().getName() + " generated an exception", e);
            }
            if (entry.period > 0) {
                entry.nextRun = currentTick + entry.period;
            } else {
                entry.task.cancel();
            }
        }
        entries.removeIf(entry -> entry.task.isCancelled());
    }

    public void cancelTasks(Plugin plugin) {
        for (Entry entry : entries) {
            if (entry.task.getOwner() == plugin) {
                entry.task.cancel();
            }
        }
        entries.removeIf(entry -> entry.task.isCancelled());
    }

    /** Ticks run so far. */
    public long getCurrentTick() {
        return currentTick;
    }
}
