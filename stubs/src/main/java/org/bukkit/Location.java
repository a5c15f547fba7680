// Stand-in for the Bukkit API class org.bukkit.Location: a world, a position and a facing (yaw, pitch).
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/**
 * Unlike Bukkit's Location, this stub has no setters for the world or the coordinates, no
 * direction or vector methods and no config serialization, so the position changes only through
 * add, and the facing through setYaw and setPitch.
 */
public class Location {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /** Horizontal facing in degrees: 0 looks to +Z, 90 to -X. */
    public float getYaw() {
        return yaw;
    }

    /** Vertical facing in degrees: positive looks down. */
    public float getPitch() {
        return pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public Block getBlock() {
        return world.getBlockAt(this);
    }

    /** Moves this location and returns it (not a copy). */
    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distanceSquared(Location o) {
        if (o == null || o.world == null || world == null || !world.equals(o.world)) {
            throw new IllegalArgumentException("Cannot measure distance between "
                + (world == null ? "null" : world.getName()) + " and "
                + (o == null || o.world == null ? "null" : o.world.getName()));
        }
        double dx = x - o.x;
        double dy = y - o.y;
        double dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(Location o) {
        return Math.sqrt(distanceSquared(o));
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location other)) {
            return false;
        }
        return Objects.equals(world, other.world)
            && Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0
            && Double.compare(z, other.z) == 0
            && Float.compare(yaw, other.yaw) == 0 && Float.compare(pitch, other.pitch) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? "null" : world.getName()) + ", x=" + x + ", y=" + y
            + ", z=" + z + ", yaw=" + yaw + ", pitch=" + pitch + "}";
    }
}
