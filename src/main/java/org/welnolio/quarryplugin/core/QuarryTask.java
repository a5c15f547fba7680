/*
 * Runs quarry digging on a repeating Bukkit timer and, when enabled, adapts the timer period to
 * server TPS and collects timing statistics. start schedules the first instance at
 * Config.tickspeed. A run may call rescheduleTask, which cancels the current task and schedules a
 * fresh instance, so all scheduling and statistics state is static and shared across instances.
 * stop cancels whatever task is current.
 */
package org.welnolio.quarryplugin.core;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * Task that runs on a timer to process quarry operations with performance optimizations.
 */
public class QuarryTask extends BukkitRunnable {

    /**
     * Handle of the task now scheduled; it is replaced on each reschedule and cleared by stop.
     */
    private static BukkitTask currentTask;
    /**
     * Period in ticks of the current task, compared against the wanted speed so the task is
     * rescheduled only on a real change.
     */
    private static int currentTickSpeed;
    /**
     * Starts at zero so the first adjustSpeedForTPS call always performs a check.
     */
    private static long lastTPSCheck = 0;
    private static final long TPS_CHECK_INTERVAL = 5000; // Check TPS every 5 seconds

    private static long totalExecutionTime = 0;
    private static int executionCount = 0;
    private static long lastReportTime = System.currentTimeMillis();
    private static final long REPORT_INTERVAL = 300000; // Report every 5 minutes

    @Override
    public void run() {
        long startTime = System.nanoTime();

        // Check TPS and adjust speed if needed
        if (Config.dynamicSpeed) {
            adjustSpeedForTPS();
        }

        // Process quarries with batching if enabled
        if (Config.batchProcessing && getCurrentTPS() > 19.0) {
            // Batching applies only while the one-minute TPS is above 19, so a loaded server digs
            // once per run; with batchSize 3, a healthy one digs three times.
            for (int i = 0; i < Config.batchSize; i++) {
                QuarryManager.digAll();
            }
        } else {
            QuarryManager.digAll();
        }

        // Performance logging
        if (Config.performanceLogging) {
            long executionTime = System.nanoTime() - startTime;
            totalExecutionTime += executionTime;
            executionCount++;

            // Checked only when a run happens, so a report fires on the first run after five
            // minutes have passed.
            if (System.currentTimeMillis() - lastReportTime > REPORT_INTERVAL) {
                reportPerformance();
            }
        }
    }

    /**
     * Adjust tick speed based on current TPS.
     */
    private void adjustSpeedForTPS() {
        long now = System.currentTimeMillis();
        // Limits TPS checks to one per five seconds, even though run may fire every few ticks.
        if (now - lastTPSCheck < TPS_CHECK_INTERVAL) {
            return;
        }
        lastTPSCheck = now;

        double tps = getCurrentTPS();

        // Hysteresis: slow down below the threshold and return to normal only above threshold + 1.
        // With threshold 18, tickspeed 10 and multiplier 3, TPS 17.5 sets 30 ticks, TPS 18.5 keeps
        // 30, and TPS 19.2 restores 10.
        if (tps < Config.tpsThreshold) {
            int newSpeed = Config.tickspeed * Config.slowModeMultiplier;
            if (currentTickSpeed != newSpeed) {
                rescheduleTask(newSpeed);
                if (Config.performanceLogging) {
                    Logger.Info("TPS low (" + String.format("%.1f", tps) + "), slowing quarries to " + newSpeed + " ticks");
                }
            }
        } else if (tps > Config.tpsThreshold + 1 && currentTickSpeed != Config.tickspeed) {
            rescheduleTask(Config.tickspeed);
            if (Config.performanceLogging) {
                Logger.Info("TPS recovered (" + String.format("%.1f", tps) + "), resuming normal speed");
            }
        }
    }

    /**
     * Get current server TPS.
     */
    private double getCurrentTPS() {
        double[] tps = Bukkit.getServer().getTPS();
        return tps[0]; // 1-minute average
    }

    /**
     * Reschedule the task with a new tick speed.
     */
    private void rescheduleTask(int newTickSpeed) {
        // Called from inside run, so this cancels the running task itself. The new instance starts
        // after a 20-tick delay, which pauses digging for a second on every speed change.
        if (currentTask != null) {
            currentTask.cancel();
        }
        currentTickSpeed = newTickSpeed;
        currentTask = new QuarryTask().runTaskTimer(
            Bukkit.getPluginManager().getPlugin("QuarryPlugin"),
            20,
            newTickSpeed
        );
    }

    /**
     * Report performance statistics.
     */
    private void reportPerformance() {
        if (executionCount == 0) return;

        // Long division happens first, so the average is truncated to whole nanoseconds before
        // converting; 9,000,000 ns over 3 runs gives 3.00 ms.
        double avgTimeMs = totalExecutionTime / executionCount / 1_000_000.0;
        Logger.Info(String.format(
            "Quarry Performance: Avg execution time: %.2fms, Total quarries: %d, TPS: %.1f",
            avgTimeMs,
            QuarryManager.quarrylist.size(),
            getCurrentTPS()
        ));

        totalExecutionTime = 0;
        executionCount = 0;
        lastReportTime = System.currentTimeMillis();
    }

    /**
     * Start the quarry task.
     */
    public static void start() {
        // Stored so the first TPS adjustment compares against the speed actually scheduled.
        currentTickSpeed = Config.tickspeed;
        currentTask = new QuarryTask().runTaskTimer(
            Bukkit.getPluginManager().getPlugin("QuarryPlugin"),
            20,
            Config.tickspeed
        );
    }

    /**
     * Stop the quarry task.
     */
    public static void stop() {
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }
}
