// Stand-in for the Bukkit/Paper API type org.bukkit.entity.Player: a player of the stand-in server. What
// the player is sent (messages, sounds, action bar, opened inventories) is printed by the server; particles,
// fake block changes and block damage are recorded for the console's `seen`.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.RayTraceResult;

import standin.StandInServer;
import standin.Text;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    /** Height of a standing player's eyes above the feet. */
    public static final double EYE_HEIGHT = 1.62;

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory;
    private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<>();
    private Location location;
    private Inventory openInventory;
    private boolean online = true;

    /** Players are created by the stand-in server when they join. */
    public Player(StandInServer server, String name, Location location, PlayerInventory inventory) {
        this.server = server;
        this.name = name;
        this.uuid = offlineUuid(name);
        this.location = location.clone();
        this.inventory = inventory;
    }

    /** The UUID an offline-mode server gives the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    /** Granted nodes, or what plugin.yml makes the default for this player; anything else only for ops. */
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return server.getEffectivePermissions(this);
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\n", -1)) {
            server.print(prefix("") + Text.spaced(Text.strip(line)));
        }
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(prefix(" sound") + " " + sound);
    }

    public void sendActionBar(Component message) {
        server.print(prefix(" actionbar") + Text.spaced(Text.strip(Text.plain(message))));
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Opens the inventory, closing the one already open first. */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        server.print(prefix(" opens") + " " + Text.strip(inventory.getTitle()));
    }

    /** Closes the open inventory, if any, firing an InventoryCloseEvent. */
    @Override
    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing == null) {
            return;
        }
        openInventory = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
    }

    /** The first block that is neither air nor liquid along the player's look, within the distance. */
    public RayTraceResult rayTraceBlocks(double maxDistance) {
        double yaw = Math.toRadians(location.getYaw());
        double pitch = Math.toRadians(location.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        double ex = location.getX();
        double ey = location.getY() + EYE_HEIGHT;
        double ez = location.getZ();
        for (double t = 0; t <= maxDistance; t += 0.01) {
            Block block = getWorld().getBlockAt((int) Math.floor(ex + dx * t), (int) Math.floor(ey + dy * t),
                (int) Math.floor(ez + dz * t));
            Material type = block.getType();
            if (!getWorld().getState().isEmptyOrLiquid(type)) {
                return new RayTraceResult(block);
            }
        }
        return null;
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        server.recordSeen(prefix(" particle") + " " + particle + " " + Text.num(x) + " " + Text.num(y) + " "
            + Text.num(z) + " x" + count);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count,
            offsetX, offsetY, offsetZ, extra);
    }

    /** Shows the player a block that is not really there. */
    public void sendBlockChange(Location location, BlockData data) {
        server.recordSeen(prefix(" blockchange") + " " + Text.blockCoords(location) + " " + data);
    }

    /** Shows the player cracks on a block (progress 0 clears them). */
    public void sendBlockDamage(Location location, float progress, int sourceId) {
        server.recordSeen(prefix(" blockdamage") + " " + Text.blockCoords(location) + " " + Text.num(progress));
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        List<FixedMetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    public boolean hasMetadata(String key) {
        return !getMetadata(key).isEmpty();
    }

    public void removeMetadata(String key, Plugin owner) {
        List<FixedMetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owner);
            if (values.isEmpty()) {
                metadata.remove(key);
            }
        }
    }

    /** The inventory the player has open, or null; for the stand-in server. */
    public Inventory getOpenedInventory() {
        return openInventory;
    }

    /** Puts the player somewhere else without events; the stand-in server fires them. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    /** Marks the player as gone; the stand-in server calls it on quit. */
    public void setOffline() {
        online = false;
    }

    private String prefix(String kind) {
        return "[" + name + kind + "]";
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}
