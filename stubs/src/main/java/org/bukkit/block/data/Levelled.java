// Stand-in for the Bukkit API type org.bukkit.block.data.Levelled: block data of a liquid with its level
// (0 is a source block).
package org.bukkit.block.data;

import org.bukkit.Material;

public class Levelled extends BlockData {
    private final int level;

    public Levelled(Material material, int level) {
        super(material);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
