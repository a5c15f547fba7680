package org.welnolio.quarryplugin.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.welnolio.quarryplugin.gui.holders.FilteredStorageHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * GUI to view and withdraw filtered blocks
 */
public class FilteredStorageGUI {

    public static void openGUI(Player player) {
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());

        // 54-slot GUI to show all stored blocks
        Inventory inv = Bukkit.createInventory(new FilteredStorageHolder(), 54,
                MessageHandler.getMessage("gui.storage.title"));

        // Display order follows the iteration order of the returned map.
        Map<Material, Integer> storage = skills.getFilteredStorage();
        int slot = 0;

        // Display all stored materials
        for (Map.Entry<Material, Integer> entry : storage.entrySet()) {
            // Stops at slot 54 so the slot index cannot pass the end of the inventory.
            if (slot >= 54)
                break;

            Material material = entry.getKey();
            int count = entry.getValue();

            // Empty or negative counts are skipped. The slot only advances when an item is placed,
            // so no gaps appear except slot 49, which the back button takes.
            if (count > 0) {
                if (slot == 49)
                    slot++;
                inv.setItem(slot++, createStorageItem(material, count));
            }
        }

        // Back button
        inv.setItem(49, createBackButton());

        player.openInventory(inv);
    }

    private static ItemStack createStorageItem(Material material, int count) {
        // Show up to 64 items (1 stack) in the GUI for visual purposes
        ItemStack item = new ItemStack(material, Math.min(count, 64));
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(MessageHandler.getMessage("gui.storage.item-name", formatMaterialName(material)));

        List<String> lore = new ArrayList<>();
        lore.add(MessageHandler.getMessage("gui.storage.lore.stored", String.valueOf(count)));
        // Splits the count into full stacks and remainder, for example 150 gives 2 stacks and 22.
        lore.add(MessageHandler.getMessage("gui.storage.lore.stacks", String.valueOf(count / 64), String.valueOf(count % 64)));
        lore.add("");
        lore.add(MessageHandler.getMessage("gui.storage.lore.withdraw-one"));
        lore.add(MessageHandler.getMessage("gui.storage.lore.withdraw-all"));
        lore.add(MessageHandler.getMessage("gui.storage.lore.withdraw-item"));

        meta.setLore(lore);
        item.setItemMeta(meta);

        return item;
    }

    private static ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageHandler.getMessage("gui.storage.back"));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Same formatting as in FilterSelectionGUI, for example NETHERRACK becomes "Netherrack".
     */
    private static String formatMaterialName(Material material) {
        String name = material.name().replace("_", " ");
        String[] words = name.split(" ");
        StringBuilder formatted = new StringBuilder();
        for (String word : words) {
            formatted.append(word.charAt(0))
                    .append(word.substring(1).toLowerCase())
                    .append(" ");
        }
        return formatted.toString().trim();
    }
}
