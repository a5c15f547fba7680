/*
 * Builds a 27-slot chest menu that lists every QuarryTheme for one player. The menu is tagged with
 * a ThemeShopHolder so its listener can tell it apart from other inventories. Themes fill slots
 * from 0 in enum order, and the close barrier sits at slot 22. Each item's lore ends with one
 * status line chosen from the player's PlayerSkills.
 */
package org.welnolio.quarryplugin.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.welnolio.quarryplugin.gui.holders.ThemeShopHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.themes.QuarryTheme;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Shop for the roof themes: one item per theme, in theme order, and a close button.
 */
public class ThemeShopGUI {

    /**
     * Resolved once when the class is first used, so MessageHandler must already be initialised by
     * then; later changes to that message do not reach this title.
     */
    private static final String GUI_TITLE = MessageHandler.getMessage("gui.themes.title");

    public static void openThemeShop(Player player) {
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());
        Inventory gui = Bukkit.createInventory(new ThemeShopHolder(), 27, GUI_TITLE);

        int slot = 0;
        // Slots are filled 0, 1, 2 and so on; slot 22 is written afterwards by the close button,
        // so it must stay clear of themes.
        for (QuarryTheme theme : QuarryTheme.values()) {
            gui.setItem(slot++, createThemeItem(theme, skills));
        }

        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        closeMeta.setDisplayName(MessageHandler.getMessage("gui.common.close"));
        close.setItemMeta(closeMeta);
        gui.setItem(22, close);

        player.openInventory(gui);
    }

    private static ItemStack createThemeItem(QuarryTheme theme, PlayerSkills skills) {
        // CAUTION_STRIPES shares YELLOW_CONCRETE with YELLOW, so it is shown as a banner that
        // ThemeShopListener maps back.
        Material material = theme == QuarryTheme.CAUTION_STRIPES ? Material.YELLOW_BANNER : theme.getDisplayMaterial();
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(theme.getRarity().getColorCode() + theme.getDisplayName());

        List<String> lore = new ArrayList<>();
        lore.add("§7" + theme.getDescription());
        lore.add(MessageHandler.getMessage("gui.themes.rarity", theme.getRarity().getColorCode() + theme.getRarity().getDisplayName()));
        lore.add("");
        // The checks run in this order, so an equipped theme reads equipped even though it is also
        // owned, and an owned free theme reads owned rather than free.
        if (skills.getSelectedTheme() == theme) {
            lore.add(MessageHandler.getMessage("gui.themes.equipped"));
        } else if (skills.hasTheme(theme)) {
            lore.add(MessageHandler.getMessage("gui.themes.owned"));
        } else if (theme.isFree()) {
            lore.add(MessageHandler.getMessage("gui.themes.free"));
        } else {
            // The %,.0f format drops decimals and groups thousands; for example, a cost of 25000.0
            // shows as 25,000 in an English locale.
            lore.add(MessageHandler.getMessage("gui.themes.cost", String.format("%,.0f", theme.getCost())));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
