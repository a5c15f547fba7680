// Stand-in for the Bukkit API type org.bukkit.block.BlockState: a block as seen at one moment.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    /** Inventories of the stand-in are live, so there is nothing to write back. */
    public boolean update() {
        return true;
    }
}
