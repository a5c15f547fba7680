// Stand-in for the Bukkit API interface org.bukkit.inventory.InventoryHolder: whatever owns an inventory;
// custom GUIs use their own holder types to recognise their inventories.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
