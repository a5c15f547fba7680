// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitTask: a scheduled task, which can be
// cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final int taskId;
    private final Plugin owner;
    private boolean cancelled;

    public BukkitTask(int taskId, Plugin owner) {
        this.taskId = taskId;
        this.owner = owner;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** The task does not run again. */
    public void cancel() {
        cancelled = true;
    }
}
