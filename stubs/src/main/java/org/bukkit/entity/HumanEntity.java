// Stand-in for the Bukkit API type org.bukkit.entity.HumanEntity: a human that has an inventory and can
// have another inventory open; in the stand-in every human is a Player.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity {
    public abstract String getName();

    public abstract PlayerInventory getInventory();

    public abstract void openInventory(Inventory inventory);

    public abstract void closeInventory();
}
