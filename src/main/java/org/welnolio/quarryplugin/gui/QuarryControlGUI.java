/*
 * Builds and opens a three-row chest panel for one quarry and one player. openControlPanel creates
 * the inventory, fills fixed slots with items built by the private factory methods, then opens it
 * and plays a chest sound. Each factory makes a fresh ItemStack, fills its meta with text looked
 * up through MessageHandler, hides attribute lines and writes the meta back. Quarry state (owner,
 * size, pause flag, fuel, position) and the player's skill record are read once while the panel is
 * built. The panel is therefore a snapshot and shows later changes only when it is rebuilt.
 */
package org.welnolio.quarryplugin.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.gui.holders.QuarryControlHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Main control panel for quarry management
 */
public class QuarryControlGUI {
    
    /**
     * Resolved once when the class loads, so later changes to this message never reach the title
     * of panels opened afterwards.
     */
    private static final String GUI_TITLE = MessageHandler.getMessage("gui.control.title");
    /**
     * Three rows of nine slots, so every index passed to setItem below must stay within 0 to 26.
     */
    private static final int GUI_SIZE = 27;

    public static void openControlPanel(Player player, Quarry quarry) {
        // The holder instance tags this inventory; Bukkit returns it from getHolder(), which lets
        // other code tell this panel apart from other inventories by the holder's type.
        Inventory gui = Bukkit.createInventory(new QuarryControlHolder(), GUI_SIZE, GUI_TITLE);

        // Status info (top center)
        gui.setItem(3, createStatusItem(quarry));
        // Slots 3 and 5 sit either side of the top row's centre; the buttons fill the middle row
        // at 10, 12, 14 and 16, and close sits at 22, the bottom row's centre.
        gui.setItem(5, createProgressItem(player));

        // Management options
        gui.setItem(10, createFuelButton(quarry));
        // The button's colour and text come from the pause flag read now, so they show the state
        // at the moment the panel was built.
        gui.setItem(12, createPauseResumeButton(quarry));
        gui.setItem(14, createSkillsButton());
        gui.setItem(16, createThemesButton());

        // Close button
        gui.setItem(22, createCloseButton());

        // The inventory is fully filled before it is opened, so the player never sees a half-built
        // panel.
        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.7f, 1.0f);
    }

    /**
     * Builds the nether-star summary: owner, size, run state, fuel (or a single infinite-fuel
     * line) and current mining height, separated by blank spacer lines.
     */
    private static ItemStack createStatusItem(Quarry quarry) {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null for some materials; in that case the item is returned
        // without name or lore.
        if (meta != null) {
            meta.setDisplayName(MessageHandler.getMessage("gui.control.status.name"));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.control.status.owner", quarry.getPlayerName()));
            // Each stored size is shown plus one, so stored values of 15 and 15 display as 16 by
            // 16.
            lore.add(MessageHandler.getMessage("gui.control.status.size", 
            String.valueOf(quarry.getSizeX() + 1), String.valueOf(quarry.getSizeZ() + 1)));

            String status = quarry.isPaused() ?
            MessageHandler.getMessage("gui.control.status.paused") :
            MessageHandler.getMessage("gui.control.status.active");
            lore.add(MessageHandler.getMessage("gui.control.status.state", status));
            lore.add(MessageHandler.getMessage("gui.control.divider"));

            // The global switch picks the fuel lines: with fuel consumption on, percentage and
            // remaining ticks are shown, otherwise one infinite-fuel line replaces both.
            if (Config.consumefuel) {
                lore.add(MessageHandler.getMessage("gui.control.fuel.percentage", 
                String.valueOf(quarry.getFuelPercentage())));
                lore.add(MessageHandler.getMessage("gui.control.fuel.ticks", 
                String.valueOf(quarry.getRemainingFuelTicks())));
            } else {
                lore.add(MessageHandler.getMessage("gui.control.fuel.infinite"));
            }

            lore.add("");
            // The height shown is the mining origin's block Y plus pos[1]; for example origin Y 64
            // and pos[1] of -10 give 54. getPosition must return at least two elements.
            int[] pos = quarry.getPosition();
            lore.add(MessageHandler.getMessage("gui.control.status.position", 
            String.valueOf(quarry.getMiningOrigin().getBlockY() + pos[1])));
            lore.add("");

            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Shows the action a click would take: a paused quarry gets a lime resume button, a running
     * one a red pause button, each with its own name and lore between blank spacers.
     */
    private static ItemStack createPauseResumeButton(Quarry quarry) {
        boolean paused = quarry.isPaused();
        ItemStack item = new ItemStack(paused ? Material.LIME_CONCRETE : Material.RED_CONCRETE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (paused) {
                meta.setDisplayName(MessageHandler.getMessage("gui.control.resume.name"));

                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.addAll(MessageHandler.getMessageList("gui.control.resume.lore"));
                lore.add("");

                meta.setLore(lore);
            } else {
                meta.setDisplayName(MessageHandler.getMessage("gui.control.pause.name"));

                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.addAll(MessageHandler.getMessageList("gui.control.pause.lore"));
                lore.add("");

                meta.setLore(lore);
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ItemStack createProgressItem(Player player) {
        ItemStack item = new ItemStack(Material.EXPERIENCE_BOTTLE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The player's record is looked up by the UUID in string form.
            PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());
            int availablePoints = skills.getAvailableSkillPoints();
            long totalBlocks = skills.getTotalBlocksMined();

            int blocksPerPoint = SkillsConfig.getBlocksPerSkillPoint();
            // With 100 blocks per point and 250 mined, progress is 50 and blocksToNext is 50. At
            // an exact multiple such as 300, progress is 0 and blocksToNext is the full 100, not
            // 0.
            long blocksToNext = blocksPerPoint - (totalBlocks % blocksPerPoint);
            int progress = (int)(totalBlocks % blocksPerPoint);

            meta.setDisplayName(MessageHandler.getMessage("gui.control.progress.name"));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.control.progress.points", String.valueOf(availablePoints)));
            // %,d groups thousands with the default locale's separator, for example 1234567 as
            // 1,234,567.
            lore.add(MessageHandler.getMessage("gui.control.progress.total-mined", String.format("%,d", totalBlocks)));
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.control.progress.next-point", String.valueOf(blocksToNext)));
            lore.add(createProgressBar(progress, blocksPerPoint));
            lore.add("");

            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            // Unbreaking at level 1 with the level restriction ignored, plus HIDE_ENCHANTS, gives
            // the enchanted glint without an enchantment line in the tooltip.
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Draws a 20-cell bar followed by current/max. The filled count is current / max * 20
     * truncated: 50 of 100 fills 10, 7 of 100 fills 1, and 4 of 100 fills none.
     */
    private static String createProgressBar(int current, int max) {
        int barLength = 20;
        int filled = (int)((double)current / max * barLength);
        // Legacy colour codes: §8 dark gray brackets, §a green filled cells, §7 gray empty cells,
        // §e yellow numbers.
        StringBuilder bar = new StringBuilder("§8[");
        for (int i = 0; i < barLength; i++) {
            if (i < filled) {
                bar.append("§a■");
            } else {
                bar.append("§7■");
            }
        }
        bar.append("§8] §e").append(current).append("§7/§e").append(max);
        return bar.toString();
    }

    private static ItemStack createFuelButton(Quarry quarry) {
        ItemStack item = new ItemStack(Material.COAL);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageHandler.getMessage("gui.control.fuel.name"));

            List<String> lore = new ArrayList<>();
            lore.add("");
            // Unlike the status item, these fuel lines appear whether or not fuel consumption is
            // enabled.
            lore.add(MessageHandler.getMessage("gui.control.fuel.current", String.valueOf(quarry.getRemainingFuelTicks())));
            lore.add(MessageHandler.getMessage("gui.control.fuel.percentage", 
            String.format("%d", quarry.getFuelPercentage())));
            lore.add("");
            lore.addAll(MessageHandler.getMessageList("gui.control.fuel.lore"));
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.control.fuel.hint"));

            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ItemStack createSkillsButton() {
        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageHandler.getMessage("gui.control.skills.name"));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.addAll(MessageHandler.getMessageList("gui.control.skills.lore"));
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.control.skills.hint"));

            meta.setLore(lore);
            // Same glint technique as the progress item, so the book looks enchanted without
            // listing Unbreaking; flag and enchant order does not matter because both sit on the
            // same meta.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ItemStack createThemesButton() {
        ItemStack item = new ItemStack(Material.ORANGE_CONCRETE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageHandler.getMessage("gui.control.themes.name"));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.addAll(MessageHandler.getMessageList("gui.control.themes.lore"));
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.control.themes.hint"));

            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            // The themes button carries only text and flags, with no glint.
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ItemStack createCloseButton() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The close item has a name but no lore.
            meta.setDisplayName(MessageHandler.getMessage("gui.common.close"));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }
}
