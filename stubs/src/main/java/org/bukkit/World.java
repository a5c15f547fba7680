// Stand-in for the Bukkit API class org.bukkit.World: a named world of the stand-in server. Its blocks,
// container contents, block metadata and dropped items live in a standin.WorldState over a flat terrain.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;
import standin.Text;
import standin.WorldState;

public class World {
    public enum Environment {
        NORMAL,
        NETHER
    }

    private final StandInServer server;
    private final String name;
    private final Environment environment;
    private final WorldState state;

    /** Worlds are created by the stand-in server only. */
    public World(StandInServer server, String name, Environment environment) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.state = new WorldState(this);
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Every chunk of a stand-in world is always loaded. */
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return true;
    }

    /** The online players standing in this world. */
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    /** Drops the item on the ground as a dropped item entity, which the server prints. */
    public void dropItemNaturally(Location location, ItemStack item) {
        if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0) {
            return;
        }
        state.drop(location, item.clone());
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        recordParticle(particle, location, count, null);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ) {
        recordParticle(particle, location, count, null);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        recordParticle(particle, location, count, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, T data) {
        recordParticle(particle, location, count, data);
    }

    private void recordParticle(Particle particle, Location location, int count, Object data) {
        server.recordSeen("[" + name + " particle] " + particle + " " + Text.coords(location)
            + " x" + count + (data == null ? "" : " " + data));
    }

    /** The stand-in server that owns this world. */
    public StandInServer getStandInServer() {
        return server;
    }

    /** Blocks, containers, metadata and dropped items of this world, for the stand-in server. */
    public WorldState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }
}
