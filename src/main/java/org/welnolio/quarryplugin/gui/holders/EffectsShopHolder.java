package org.welnolio.quarryplugin.gui.holders;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks the inventories this GUI creates, so its listener can recognise them by holder type.
 */
public class EffectsShopHolder implements InventoryHolder {
    @Override
    public Inventory getInventory() {
        return null;
    }
}
