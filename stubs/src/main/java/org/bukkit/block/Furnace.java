// Stand-in for the Bukkit API type org.bukkit.block.Furnace: a furnace block with its three slots
// (0 smelting, 1 fuel, 2 result).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Furnace extends BlockState {
    private final Inventory inventory;

    public Furnace(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    /** The block's live inventory. */
    public Inventory getInventory() {
        return inventory;
    }
}
