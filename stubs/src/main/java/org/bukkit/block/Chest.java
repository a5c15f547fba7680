// Stand-in for the Bukkit API type org.bukkit.block.Chest: a chest block with its 27-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {
    private final Inventory inventory;

    public Chest(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    /** The block's live inventory. */
    public Inventory getInventory() {
        return inventory;
    }
}
