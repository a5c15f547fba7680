/*
 * Serves the filter selection inventory, where the clicked material picks the action. A filterable
 * block is bought or toggled, the ender chest upgrades filter storage for diamonds, and the hopper
 * opens the filtered storage view. Purchases check the item cost and the money before taking
 * either, then record the change on PlayerSkills, call PlayerSkillsManager.markDirty and reopen
 * FilterSelectionGUI so the new state is shown. hasItems and removeItems read the same
 * material-to-count map, so what is checked is exactly what is removed.
 */
package org.welnolio.quarryplugin.listeners;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.welnolio.quarryplugin.economy.VaultHook;
import org.welnolio.quarryplugin.gui.FilterSelectionGUI;
import org.welnolio.quarryplugin.gui.FilteredStorageGUI;
import org.welnolio.quarryplugin.gui.holders.FilterSelectionHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Handles clicks in the Filter Selection GUI
 */
public class FilterSelectionListener implements Listener {
    
    /**
     * Handles clicks in the Filter Selection GUI
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Check if this is the filter selection GUI
        if (!(event.getInventory().getHolder() instanceof FilterSelectionHolder)) {
            return;
        }

        // Cancelling before the slot check keeps shift-clicks from the player's inventory from
        // pushing items into the GUI.
        event.setCancelled(true);
        // Clicks in the player's own inventory do nothing.
        if (event.getRawSlot() >= event.getInventory().getSize()) {
            return;
        }
        Player player = (Player) event.getWhoClicked();

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) {
            return;
        }

        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());
        Material clickedMat = clicked.getType();

        // Handle filter block selection
        if (FilterSelectionGUI.getFilterableBlocks().contains(clickedMat)) {
            // Filterable blocks are tested first, so if the ender chest or hopper were in that
            // list, the filter action would take precedence over the upgrade or storage button.
            handleFilterToggle(player, skills, clickedMat);
        }
        // Handle storage upgrade
        else if (clickedMat == Material.ENDER_CHEST) {
            handleStorageUpgrade(player, skills);
        }
        // Handle view storage
        else if (clickedMat == Material.HOPPER) {
            FilteredStorageGUI.openGUI(player);
        }
    }

    /**
     * Handles filter toggle and purchase
     */
    private void handleFilterToggle(Player player, PlayerSkills skills, Material material) {
        if (!skills.hasFilterPurchased(material)) {
            // Try to purchase
            double cost = SkillsConfig.getFilterMoneyCost();
            int itemAmount = SkillsConfig.getFilterItemCost();

            Map<Material, Integer> itemCost = new HashMap<>();
            // A configured item cost of zero or less means the purchase needs money only, and the
            // map stays empty.
            if (itemAmount > 0) {
                // Use the filtered block itself as the item cost
                itemCost.put(material, itemAmount);

                // With an item cost of 16 for STONE, the player must hold at least 16 stone in
                // total across all slots.
                if (!hasItems(player, itemCost)) {
                    player.sendMessage(MessageHandler.getMessage("gui.common.insufficient-funds",
                            itemAmount + " " + material.name()));
                    return;
                }
            }

            // Money is checked after items, but nothing is taken until both checks pass, so a
            // failure on either leaves the inventory and balance untouched.
            if (!VaultHook.hasEnough(player, cost)) {
                // %.0f rounds the cost for display, so 249.6 is shown as 250.
                player.sendMessage(MessageHandler.getMessage("gui.common.insufficient-funds",
                        String.format("%.0f", cost)));
                return;
            }

            // Deduct items and money
            if (itemAmount > 0) {
                removeItems(player, itemCost);
            }
            VaultHook.withdraw(player, cost);
            skills.purchaseFilter(material);
            PlayerSkillsManager.markDirty();
            player.sendMessage(MessageHandler.getMessage("gui.common.purchased"));
            FilterSelectionGUI.openGUI(player);
        } else {
            // Toggle enabled/disabled
            skills.toggleFilter(material);
            PlayerSkillsManager.markDirty();
            // Read after the toggle, so the message reports the new state rather than the one
            // clicked from.
            boolean enabled = skills.isFilterEnabled(material);
            player.sendMessage(enabled
                    ? MessageHandler.getMessage("gui.common.enabled")
                    : MessageHandler.getMessage("gui.common.disabled"));
            FilterSelectionGUI.openGUI(player);
        }
    }

    /**
     * Handles storage upgrade
     */
    private void handleStorageUpgrade(Player player, PlayerSkills skills) {
        Map<Material, Integer> itemCost = new HashMap<>();
        // The upgrade price is fixed in code at 32 diamonds, unlike the filter costs, which come
        // from SkillsConfig.
        itemCost.put(Material.DIAMOND, 32);

        if (!hasItems(player, itemCost)) {
            player.sendMessage(MessageHandler.getMessage("gui.filter.upgrade.no-gems"));
            return;
        }

        // Deduct gems and upgrade
        removeItems(player, itemCost);
        skills.upgradeFilterStorage();
        PlayerSkillsManager.markDirty();

        // The capacity is read after upgradeFilterStorage, so the message shows the new size.
        player.sendMessage(MessageHandler.getMessage("gui.filter.upgrade.success",
                String.valueOf(skills.getFilterStorageCapacity())));
        FilterSelectionGUI.openGUI(player);
    }

    /**
     * Checks if player has required items
     */
    private boolean hasItems(Player player, Map<Material, Integer> items) {
        for (Map.Entry<Material, Integer> entry : items.entrySet()) {
            // contains with an amount counts the material across all stacks, so two stacks of 16
            // satisfy a need of 32.
            if (!player.getInventory().contains(entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes items from player inventory
     */
    private void removeItems(Player player, Map<Material, Integer> items) {
        for (Map.Entry<Material, Integer> entry : items.entrySet()) {
            ItemStack item = new ItemStack(entry.getKey(), entry.getValue());
            // removeItem takes the amount from as many stacks as needed; since hasItems passed
            // just before, the full amount is present.
            player.getInventory().removeItem(item);
        }
    }
}
