package org.welnolio.quarryplugin.core;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.libs.guardianbeam.Laser;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * Manages visual laser beams between quarry pairs using Guardian beam entities.
 * Guardian beams are visible to all players within 100 blocks and last a configurable duration.
 */
public class QuarryLaser {

    /**
     * Null until initialize() runs; until then spawnBeam only logs a warning and draws nothing.
     */
    private static Plugin plugin;

    /**
     * Initialize the laser system with the plugin instance.
     * Must be called during plugin startup.
     */
    public static void initialize(Plugin pluginInstance) {
        plugin = pluginInstance;
    }

    /**
     * Spawn a Guardian beam that physically displays a laser between two locations.
     *
     * @param from The starting location (quarry)
     * @param to The ending location (replaced block)
     * @param durationTicks How long the beam should last (in ticks)
     */
    public static void spawnBeam(Location from, Location to, int durationTicks) {
        // Checked first so a beam requested before startup is skipped instead of failing inside
        // Laser.start.
        if (plugin == null) {
            Logger.Warn("QuarryLaser not initialized - call QuarryLaser.initialize(plugin) first!");
            return;
        }

        // Ticks become whole seconds by integer division, floored at 1: 30 ticks gives 1 s, 10
        // ticks gives 0 and is raised to 1, 50 ticks gives 2.
        try {
            // Convert ticks to seconds for Guardian beam API (minimum 1 second)
            int durationSeconds = Math.max(1, durationTicks / 20);

            // Set view distance to 100 blocks (hardcoded)
            int visibleDistance = 100;

            // Callers pass locations already centred on X and Z; add 0.5 on Y only, so the beam runs
            // between the block centres (Guardian beams are spawned at exact coordinates)
            Location beamStart = from.clone().add(0, 0.5, 0);
            Location beamEnd = to.clone().add(0, 0.5, 0);

            // Create and spawn the Guardian laser beam
            Laser laser = new Laser.GuardianLaser(
                beamStart,
                beamEnd,
                durationSeconds,
                visibleDistance
            );

            // Start the laser - this will spawn the Guardian entity and begin the beam
            laser.start(plugin);

        } catch (ReflectiveOperationException e) {
            // The Laser constructor or start declares this checked exception.
            Logger.Warn("Failed to create Guardian beam: " + e.getMessage());
            Logger.Warn("This may be due to incompatible Minecraft version or server software.");
        } catch (Exception e) {
            // Catch-all so a failed beam never reaches the caller's quarry logic.
            Logger.Warn("Unexpected error creating Guardian beam: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
