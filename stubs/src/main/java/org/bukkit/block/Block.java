// Stand-in for the Bukkit API class org.bukkit.block.Block: one block position in a stand-in world.
// Equal blocks have the same world and coordinates; type, contents and metadata live in the world.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return world.getState().getType(x, y, z);
    }

    public void setType(Material type) {
        setType(type, true);
    }

    /** Sets the block; the stand-in has no physics, so the flag changes nothing. */
    public void setType(Material type, boolean applyPhysics) {
        world.getState().setType(x, y, z, type);
    }

    public BlockData getBlockData() {
        return Bukkit.createBlockData(getType());
    }

    /** A snapshot of the block; for chests and furnaces it carries the block's live inventory. */
    public BlockState getState() {
        Material type = getType();
        Inventory inventory = world.getState().getContainer(x, y, z);
        if (inventory != null && (type == Material.CHEST || type == Material.TRAPPED_CHEST)) {
            return new Chest(this, inventory);
        }
        if (inventory != null && type == Material.FURNACE) {
            return new Furnace(this, inventory);
        }
        return new BlockState(this);
    }

    /** One item of the block's own type; nothing for air, liquids and unbreakable blocks. */
    public Collection<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        Material type = getType();
        if (type.isBlock() && type.getHardness() >= 0 && !world.getState().isEmptyOrLiquid(type)) {
            drops.add(new ItemStack(type, 1));
        }
        return drops;
    }

    /** The tool makes no difference in the stand-in: one item of the block's own type. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return getDrops();
    }

    /** Breaks the block as a player would: its drops and a container's contents fall, then it is air. */
    public boolean breakNaturally() {
        if (world.getState().isEmptyOrLiquid(getType())) {
            return false;
        }
        Location at = getLocation();
        for (ItemStack drop : getDrops()) {
            world.dropItemNaturally(at, drop);
        }
        world.getState().dropContents(x, y, z);
        setType(Material.AIR);
        return true;
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        world.getState().setMetadata(x, y, z, key, value);
    }

    public List<FixedMetadataValue> getMetadata(String key) {
        return world.getState().getMetadata(x, y, z, key);
    }

    public boolean hasMetadata(String key) {
        return !getMetadata(key).isEmpty();
    }

    public void removeMetadata(String key, Plugin owner) {
        world.getState().removeMetadata(x, y, z, key, owner);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block other && world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return ((world.getName().hashCode() * 31 + x) * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + " " + x + " " + y + " " + z + " " + getType() + "}";
    }
}
