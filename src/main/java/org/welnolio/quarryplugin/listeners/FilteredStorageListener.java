package org.welnolio.quarryplugin.listeners;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.welnolio.quarryplugin.gui.FilterSelectionGUI;
import org.welnolio.quarryplugin.gui.FilteredStorageGUI;
import org.welnolio.quarryplugin.gui.holders.FilteredStorageHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Handles clicks in the Filtered Storage GUI: left-click withdraws one item, right-click a stack,
 * shift-click everything stored, as the item lore says.
 */
public class FilteredStorageListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof FilteredStorageHolder)) {
            return;
        }

        // Nothing can be taken out of the display items themselves.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();

        // Back button
        if (slot == 49) {
            FilterSelectionGUI.openGUI(player);
            return;
        }

        // Clicks in the player's own inventory do nothing.
        if (slot < 0 || slot >= event.getInventory().getSize()) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) {
            return;
        }

        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());
        Material material = clicked.getType();
        int stored = skills.getFilteredCount(material);
        int requested = event.isShiftClick() ? stored : Math.min(event.isRightClick() ? 64 : 1, stored);

        // Items are handed over a stack at a time; only what fits is taken out of storage.
        int notGiven = 0;
        for (int given = 0; given < requested; given += 64) {
            ItemStack stack = new ItemStack(material, Math.min(64, requested - given));
            for (ItemStack rest : player.getInventory().addItem(stack).values()) {
                notGiven += rest.getAmount();
            }
        }
        int withdrawn = skills.withdrawFiltered(material, requested - notGiven);
        PlayerSkillsManager.markDirty();

        player.sendMessage(MessageHandler.getMessage("gui.storage.withdrawn", String.valueOf(withdrawn), material.name()));
        if (notGiven > 0) {
            player.sendMessage(MessageHandler.getMessage("gui.storage.inventory-full"));
        }
        FilteredStorageGUI.openGUI(player);
    }
}
