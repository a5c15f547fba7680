/*
 * Builds the block-filter menu for a player who has at least one level of the BLOCK_FILTER skill.
 * The menu shows each filterable material with its purchase or toggle state, plus items for
 * storage usage, a storage upgrade and the full storage view. Each item is built by a helper that
 * reads the player's PlayerSkills and looks up localized text through MessageHandler, and
 * formatMaterialName turns enum names into readable labels for those texts.
 */
package org.welnolio.quarryplugin.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.welnolio.quarryplugin.gui.holders.FilterSelectionHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.QuarrySkill;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Filter GUI with storage capacity and storage view
 */
public class FilterSelectionGUI {

    /**
     * The order here sets the slot order in the menu; the 12 entries fill slots 10 to 16 and 19 to
     * 23, leaving 24 and 25 empty.
     */
    private static final List<Material> FILTERABLE_BLOCKS = Arrays.asList(
            Material.COBBLESTONE, Material.STONE,
            Material.DEEPSLATE, Material.COBBLED_DEEPSLATE,
            Material.NETHERRACK, Material.BASALT,
            Material.TUFF, Material.GRAVEL, Material.FLINT,
            Material.DIRT, Material.SAND, Material.SANDSTONE);

    public static void openGUI(Player player) {
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());

        // A player at level 0 only gets a chat message; no inventory is created or opened.
        if (skills.getLevel(QuarrySkill.BLOCK_FILTER) == 0) {
            player.sendMessage(MessageHandler.getMessage("gui.filter.no-permission"));
            return;
        }

        // 45-slot GUI
        Inventory inv = Bukkit.createInventory(new FilterSelectionHolder(), 45,
                MessageHandler.getMessage("gui.filter.title"));

        // Slots for the filterable materials (rows 1 and 2)
        int[] filterSlots = { 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25 };
        // slotIndex only advances when an item is placed, so any material past the fourteenth slot
        // would be skipped rather than index past the end of the array.
        int slotIndex = 0;
        for (Material mat : FILTERABLE_BLOCKS) {
            if (slotIndex < filterSlots.length) {
                inv.setItem(filterSlots[slotIndex++], createFilterItem(mat, skills));
            }
        }

        // Slot 38: Stored Blocks Info
        inv.setItem(38, createStorageInfoItem(skills));

        // Slot 42: Upgrade Storage
        inv.setItem(42, createUpgradeStorageItem(skills));

        // Slot 40: View All Storage
        inv.setItem(40, createViewStorageItem());

        player.openInventory(inv);
    }

    /**
     * Builds the icon for one material: unpurchased materials show a purchase prompt and cost,
     * while purchased ones show their on/off state, a toggle hint and how many of that block are
     * stored.
     */
    private static ItemStack createFilterItem(Material material, PlayerSkills skills) {
        boolean purchased = skills.hasFilterPurchased(material);
        boolean enabled = skills.isFilterEnabled(material);

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        // The default name passes an empty first argument before the material name; once the
        // filter is bought, the enabled or disabled variant replaces it.
        String name = MessageHandler.getMessage("gui.filter.item-name", "", formatMaterialName(material));
        if (purchased) {
            name = MessageHandler.getMessage(
                    enabled ? "gui.filter.item-name-enabled" : "gui.filter.item-name-disabled",
                    formatMaterialName(material));
        }
        meta.setDisplayName(name);

        List<String> lore = new ArrayList<>();
        if (!purchased) {
            lore.add(MessageHandler.getMessage("gui.filter.lore.click-purchase"));
            double cost = SkillsConfig.getFilterMoneyCost();
            int itemCost = SkillsConfig.getFilterItemCost();
            // The item-cost text is appended directly to the formatted money amount, and both go
            // in as one argument; with an item cost of 0, only the money is shown.
            String itemCostString = itemCost > 0 ? MessageHandler.getMessage("gui.filter.lore.cost-addition", String.valueOf(itemCost), formatMaterialName(material)) : "";
            // %.0f rounds rather than truncates, so a cost of 500.0 shows as 500 and 249.5 shows
            // as 250.
            lore.add(MessageHandler.getMessage("gui.filter.lore.cost", String.format("%.0f", cost) + itemCostString));
        } else {
            lore.add(enabled ? MessageHandler.getMessage("gui.filter.lore.enabled") : MessageHandler.getMessage("gui.filter.lore.disabled"));
            lore.add(MessageHandler.getMessage("gui.filter.lore.click-toggle"));

            int stored = skills.getFilteredCount(material);
            lore.add(MessageHandler.getMessage("gui.filter.lore.stored-count", String.valueOf(stored)));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack createStorageInfoItem(PlayerSkills skills) {
        ItemStack item = new ItemStack(Material.CHEST);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageHandler.getMessage("gui.filter.storage.title"));

        // Used space is counted in stacks and shown against the stack capacity.
        int used = skills.getTotalFilteredStacks();
        int capacity = skills.getFilterStorageCapacity();

        List<String> lore = new ArrayList<>();
        lore.add(MessageHandler.getMessage("gui.filter.storage.capacity", String.valueOf(used), String.valueOf(capacity)));
        lore.add("");
        lore.add(MessageHandler.getMessage("gui.filter.storage.upgrade-hint"));
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack createUpgradeStorageItem(PlayerSkills skills) {
        ItemStack item = new ItemStack(Material.ENDER_CHEST);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageHandler.getMessage("gui.filter.upgrade.title"));

        int current = skills.getFilterStorageCapacity();
        // The next capacity shown is always the current one plus 64, so 128 becomes 192. The cost
        // line below takes no argument, so its text comes only from the message file.
        int next = current + 64;

        List<String> lore = new ArrayList<>();
        lore.add(MessageHandler.getMessage("gui.filter.upgrade.current", String.valueOf(current)));
        lore.add(MessageHandler.getMessage("gui.filter.upgrade.next", String.valueOf(next)));
        lore.add("");
        lore.add(MessageHandler.getMessage("gui.filter.upgrade.click"));
        lore.add(MessageHandler.getMessage("gui.filter.upgrade.cost"));
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack createViewStorageItem() {
        ItemStack item = new ItemStack(Material.HOPPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageHandler.getMessage("gui.filter.view.title"));
        meta.setLore(MessageHandler.getMessageList("gui.filter.view.lore"));
        item.setItemMeta(meta);
        return item;
    }

    private static String formatMaterialName(Material material) {
        // Converts an enum name to title case by splitting on underscores and lowercasing all but
        // each word's first letter, so COBBLED_DEEPSLATE becomes "Cobbled Deepslate"; the trailing
        // space after the last word is trimmed.
        String name = material.name().replace("_", " ");
        // Capitalize first letter of each word
        String[] words = name.split(" ");
        StringBuilder formatted = new StringBuilder();
        for (String word : words) {
            formatted.append(word.charAt(0))
                    .append(word.substring(1).toLowerCase())
                    .append(" ");
        }
        return formatted.toString().trim();
    }

    public static List<Material> getFilterableBlocks() {
        // Returns the fixed-size list from Arrays.asList itself, not a copy, so callers cannot add
        // or remove entries, but replacing an element would also change this menu.
        return FILTERABLE_BLOCKS;
    }
}
