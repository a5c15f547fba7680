// Stand-in for the Bukkit API enum org.bukkit.inventory.ItemFlag: what an item's tooltip hides.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES,
    HIDE_ENCHANTS
}
