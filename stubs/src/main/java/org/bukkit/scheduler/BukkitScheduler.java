// Stand-in for the Bukkit API interface org.bukkit.scheduler.BukkitScheduler: runs plugin code on server
// ticks. Delays and periods are in ticks; a delay below 1 means the next tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Returns the task id. */
    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
}
