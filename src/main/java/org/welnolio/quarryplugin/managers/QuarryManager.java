/*
 * Tracks every active Quarry in one public static list and drives them through digAll, which calls
 * dig on each quarry and removes those whose dig returns true after roof cleanup and a stats
 * record. initialize must run first: it sets up QuarryDataManager and QuarryStatsManager, loads
 * saved quarries while skipping any whose furnace block is no longer a FURNACE, pauses them all
 * and saves. Changes to the list and the pause and resume operations are followed by saveQuarries,
 * which converts each Quarry to a QuarryData record and hands the whole list to QuarryDataManager.
 * shutdown saves quarries and stats, and digAll also saves both every 6000 calls.
 */
package org.welnolio.quarryplugin.managers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.QuarryDataManager;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * ═══════════════════════════════════════════════════════════════
 * QuarryManager – Core quarry system coordinator
 * ═══════════════════════════════════════════════════════════════
 *
 * Features:
 * • Stores and controls active quarries
 * • Saves / loads via QuarryDataManager (paused state + fuel included)
 * • Removes broken quarries gracefully on startup (ghost protection)
 * • Pauses all quarries on startup
 * • Tracks player ownership + quarry stats
 * • Owner-based pause/resume system
 * • Periodic auto-save
 */
public class QuarryManager {

    /**
     * Shared, mutable and in insertion order; every lookup here is a linear scan over it.
     */
    public static ArrayList<Quarry> quarrylist = new ArrayList<>();

    private static Plugin plugin;
    /**
     * Counts digAll calls since the last periodic save and is reset to 0 when one happens.
     */
    private static int tickCounter = 0;
    /**
     * Measured in calls, not time, so the real interval depends on how often digAll is scheduled.
     */
    private static final int AUTOSAVE_INTERVAL = 6000; // digAll calls between auto-saves

    // ═══════════════════════════════════════════════════════════════
    // INITIALIZATION & LIFECYCLE
    // ═══════════════════════════════════════════════════════════════

    public static void initialize(Plugin pluginInstance) {
        plugin = pluginInstance;

        // Initialize data and stats systems
        QuarryDataManager.initialize(plugin);
        // Both managers are set up before loadQuarries so saved data can be read and saved again.
        QuarryStatsManager.initialize(plugin);

        // Load quarries from disk
        loadQuarries();

        //  Pause all quarries to prevent auto-mining after restart
        for (Quarry q : quarrylist) {
            // After this loop every loaded quarry is paused; owners restart them with the resume
            // methods.
            if (!q.isPaused()) q.setPaused(true);
        }
        // Saves unconditionally so the file also records the forced pause.
        saveQuarries();

        Logger.Info("QuarryManager initialized – " + quarrylist.size() + " quarries loaded (all paused on startup)");
    }

    public static void shutdown() {
        saveQuarries();
        QuarryStatsManager.saveStats();
        Logger.Info("QuarryManager shutdown – " + quarrylist.size() + " quarries saved");
    }

    // ═══════════════════════════════════════════════════════════════
    // QUARRY MANAGEMENT
    // ═══════════════════════════════════════════════════════════════

    /**
     * Loads a quarry from saved data (restores position, pause state and fuel).
     */
    public static void addQuarryFromSave(Location furnaceLocation, Location miningOrigin,
                                         int sizeX, int sizeZ,
                                         int posX, int posY, int posZ,
                                         Location lastPosition,
                                         String playerUUID, String playerName,
                                         boolean paused, int fuelTicks) {

        // Packed into the array form the Quarry constructor takes.
        int[] pos = {posX, posY, posZ};
        Quarry quarry = new Quarry(
                furnaceLocation, miningOrigin,
                sizeX, sizeZ,
                pos, lastPosition,
                playerUUID, playerName, paused
        );

        // Saved fuel is restored by adding that many ticks as COAL; zero or a negative count adds
        // nothing.
        if (fuelTicks > 0) quarry.addFuel(Material.COAL, fuelTicks);
        // Not saved here; loadQuarries decides whether to save after the batch.
        quarrylist.add(quarry);

        Logger.Info("Loaded quarry at " + furnaceLocation +
                " (Owner: " + playerName +
                ", Pos: X=" + posX + " Y=" + posY + " Z=" + posZ +
                ", Paused: " + paused + ")");
    }

    /**
     * Creates a new quarry.
     */
    public static void addQuarry(Location furnace, Location origin,
                                 int sizeX, int sizeZ,
                                 String playerUUID, String playerName,
                                 int initialFuel) {

        // Shift the mining origin up by 3 blocks
        Location adjustedOrigin = origin.clone().add(0, 3, 0);

        // A new quarry starts at offset 0,0,0 from the origin raised by 3 blocks, with no last
        // position.
        int[] startPos = {0, 0, 0}; // start from origin
        Quarry quarry = new Quarry(
                furnace, adjustedOrigin,
                sizeX, sizeZ,
                startPos, null,
                playerUUID, playerName,
                false // unpaused by default
        );

        if (initialFuel > 0) quarry.addFuel(Material.COAL, initialFuel);
        quarrylist.add(quarry);
        // The list is written to disk before the creation is counted in stats.
        saveQuarries();
        QuarryStatsManager.recordQuarryCreated(playerUUID, playerName);

        Logger.Info("Created new quarry at " + furnace +
                " (Owner: " + playerName +
                ", Size: " + sizeX + "x" + sizeZ + ")");
    }

    /**
     * Removes a quarry by furnace location.
     */
    public static void removeQuarry(Location furnace) {
        // Index loop so the match can be removed directly; only the first quarry at that furnace
        // is removed.
        for (int i = 0; i < quarrylist.size(); i++) {
            Quarry q = quarrylist.get(i);
            // Location equality includes world, exact coordinates, pitch and yaw, so the caller
            // must pass a location equal to the stored one, such as a block location.
            if (q.getFurnaceLocation().equals(furnace)) {
                quarrylist.remove(i);
                saveQuarries();
                Logger.Info("Removed quarry at " + furnace);
                // Nothing is saved when no quarry matched.
                return;
            }
        }
    }

    /**
     * Finds a Quarry by furnace location (deterministic O(n) scan).
     */
    public static Quarry getQuarry(Location furnace) {
        // Returns the first match in list order, or null when none matches.
        for (Quarry q : quarrylist)
            if (q.getFurnaceLocation().equals(furnace))
                return q;
        return null;
    }

    /**
     * Returns true if furnace is linked to a quarry.
     */
    public static boolean hasQuarry(Location furnace) {
        return getQuarry(furnace) != null;
    }

    /**
     * Counts all quarries owned by the given player.
     */
    public static int countPlayerQuarries(String playerUUID) {
        int count = 0;
        // A null UUID matches nothing and yields 0.
        for (Quarry q : quarrylist)
            if (playerUUID != null && playerUUID.equals(q.getPlayerUUID()))
                count++;
        return count;
    }

    // ═══════════════════════════════════════════════════════════════
    // MAIN TASK LOOP
    // ═══════════════════════════════════════════════════════════════
    public static void digAll() {
        tickCounter++;
        boolean dirty = false;

        // Index loop because finished quarries are removed from the list during the pass.
        for (int i = 0; i < quarrylist.size(); i++) {
            Quarry q = quarrylist.get(i);
            // A true result means the quarry has finished its area.
            if (q.dig()) {
                Logger.Info("Quarry finished at " + q.getFurnaceLocation());
                q.cleanupRoof();
                QuarryStatsManager.recordQuarryCompleted(q.getPlayerUUID());
                quarrylist.remove(i);
                dirty = true;
                // Example: removing index 2 shifts the next quarry from 3 to 2; i-- then the
                // loop's i++ brings i back to 2, so that quarry is not skipped.
                i--; // prevent skipping next index
            }
        }

        // One save after the pass, however many quarries finished.
        if (dirty) saveQuarries();

        // Periodic auto-save
        if (tickCounter >= AUTOSAVE_INTERVAL) {
            saveQuarries();
            QuarryStatsManager.saveStats();
            tickCounter = 0;
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // DATA SAVE / LOAD
    // ═══════════════════════════════════════════════════════════════

    /**
     * Saves all quarries via QuarryDataManager.
     */
    public static void saveQuarries() {
        List<QuarryDataManager.QuarryData> dataList = new ArrayList<>();
        for (Quarry q : quarrylist) {
            // Position is read as x, y, z offsets and split into the three record fields.
            int[] pos = q.getPosition();
            dataList.add(new QuarryDataManager.QuarryData(
                    q.getFurnaceLocation(),
                    q.getMiningOrigin(),
                    q.getSizeX(), q.getSizeZ(),
                    pos[0], pos[1], pos[2],
                    q.getLastPosition(),
                    q.getPlayerUUID(), q.getPlayerName(),
                    q.isPaused(),
                    q.getRemainingFuelTicks()
            ));
        }
        // The whole list is written each time, so the saved data mirrors the list exactly.
        QuarryDataManager.saveQuarries(dataList);
    }

    /**
     * Loads quarries from disk and safely removes "ghost" ones with missing furnaces.
     */
    public static void loadQuarries() {
        List<QuarryDataManager.QuarryData> dataList = QuarryDataManager.loadQuarries();
        // Clearing first lets repeated loads replace the list instead of adding duplicates.
        quarrylist.clear();

        int removedGhosts = 0;
        for (QuarryDataManager.QuarryData d : dataList) {
            // Any block type other than FURNACE at the saved location causes that record to be
            // skipped, including a furnace replaced by another block.
            if (d.furnaceLocation.getBlock().getType() != Material.FURNACE) {
                removedGhosts++;
                Logger.Warn("Skipped ghost quarry at " + d.furnaceLocation + " (furnace missing)");
                continue;
            }

            addQuarryFromSave(
                    d.furnaceLocation, d.miningOrigin,
                    d.sizeX, d.sizeZ,
                    d.posX, d.posY, d.posZ,
                    d.lastPosition,
                    d.playerUUID, d.playerName,
                    d.paused,
                    d.fuelTicks
            );
        }

        // Rewriting after skips removes ghost records from disk so they aren't checked again.
        if (removedGhosts > 0) {
            saveQuarries();
            Logger.Warn("Removed " + removedGhosts + " ghost quarries (missing furnaces) during load");
        }

        Logger.Info("Loaded " + quarrylist.size() + " active quarries from file");
    }

    // ═══════════════════════════════════════════════════════════════
    // PAUSE / RESUME OPERATIONS (Owner-based)
    // ═══════════════════════════════════════════════════════════════

    /**
     * Pauses all quarries owned by a specific player.
     */
    public static int pauseQuarriesByPlayer(String playerUUID) {
        int pausedCount = 0;

        for (Quarry quarry : quarrylist) {
            // Quarries with no owner are never matched, and a null argument matches nothing.
            if (quarry.getPlayerUUID() != null &&
                    quarry.getPlayerUUID().equals(playerUUID) &&
                    !quarry.isPaused()) {
                quarry.setPaused(true);
                pausedCount++;
            }
        }

        // Saves only when at least one quarry changed state; the count returned is the number
        // paused now, not including already paused ones.
        if (pausedCount > 0) saveQuarries();
        return pausedCount;
    }

    /**
     * Resumes all quarries owned by a specific player.
     */
    public static int resumeQuarriesByPlayer(String playerUUID) {
        int resumedCount = 0;

        for (Quarry quarry : quarrylist) {
            if (quarry.getPlayerUUID() != null &&
                    quarry.getPlayerUUID().equals(playerUUID) &&
                    quarry.isPaused()) {
                quarry.setPaused(false);
                resumedCount++;
            }
        }

        if (resumedCount > 0) saveQuarries();
        return resumedCount;
    }

    /**
     * Pauses all quarries owned by a specific player in a specific world.
     */
    public static int pauseQuarriesInWorld(String playerUUID, World world) {
        int pausedCount = 0;

        for (Quarry quarry : quarrylist) {
            if (quarry.getPlayerUUID() != null &&
                    quarry.getPlayerUUID().equals(playerUUID) &&
                    quarry.getFurnaceLocation().getWorld().equals(world) &&
                    !quarry.isPaused()) {
                quarry.setPaused(true);
                pausedCount++;
            }
        }

        if (pausedCount > 0) saveQuarries();
        return pausedCount;
    }

    /**
     * Resumes all quarries owned by a specific player in a specific world.
     */
    public static int resumeQuarriesInWorld(String playerUUID, World world) {
        int resumedCount = 0;

        for (Quarry quarry : quarrylist) {
            if (quarry.getPlayerUUID() != null &&
                    quarry.getPlayerUUID().equals(playerUUID) &&
                    quarry.getFurnaceLocation().getWorld().equals(world) &&
                    quarry.isPaused()) {
                quarry.setPaused(false);
                resumedCount++;
            }
        }

        // Saves only when something resumed; already running quarries are not counted.
        if (resumedCount > 0) saveQuarries();
        return resumedCount;
    }
}
