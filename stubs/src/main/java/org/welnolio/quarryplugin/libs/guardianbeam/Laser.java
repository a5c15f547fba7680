// Stand-in for the beam library class Laser (relocated into the plugin's libs package): a beam
// between two locations. The stand-in draws nothing; it logs both ends, the duration and the view distance.
package org.welnolio.quarryplugin.libs.guardianbeam;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public abstract class Laser {
    protected final Location start;
    protected final Location end;
    protected final int durationSeconds;
    protected final int distance;

    protected Laser(Location start, Location end, int durationSeconds, int distance) {
        this.start = start.clone();
        this.end = end.clone();
        this.durationSeconds = durationSeconds;
        this.distance = distance;
    }

    public abstract void start(Plugin plugin);

    /** A beam drawn by a guardian's attack ray. */
    public static class GuardianLaser extends Laser {
        public GuardianLaser(Location start, Location end, int durationSeconds, int distance)
                throws ReflectiveOperationException {
            super(start, end, durationSeconds, distance);
        }

        @Override
        public void start(Plugin plugin) {
            Bukkit.getLogger().info(String.format(Locale.ROOT,
                "Guardian laser from %.2f %.2f %.2f to %.2f %.2f %.2f for %d s, visible within %d blocks",
                start.getX(), start.getY(), start.getZ(), end.getX(), end.getY(), end.getZ(),
                durationSeconds, distance));
        }
    }
}
