/*
 * Builds and opens a 27-slot fuel menu for one quarry. The menu holds an info icon with remaining
 * fuel ticks and percentage, a pane marking the deposit spot, a back arrow and a close barrier,
 * and all other slots are left empty. Each item gets its name and lore only when it has metadata;
 * otherwise it is placed unnamed.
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
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.gui.holders.FuelDepositHolder;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Simple GUI for depositing fuel items into quarry
 */
public class FuelDepositGUI {

    /**
     * Resolved once at class initialization, so the title stays fixed for the life of the loaded
     * class.
     */
    private static final String GUI_TITLE = MessageHandler.getMessage("gui.fuel.title");
    private static final int GUI_SIZE = 27;

    public static void openFuelDepositGUI(Player player, Quarry quarry) {
        Inventory gui = Bukkit.createInventory(new FuelDepositHolder(), GUI_SIZE, GUI_TITLE);

        // Info item at top
        ItemStack info = new ItemStack(Material.COAL);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName(MessageHandler.getMessage("gui.fuel_deposit.info.name"));
            // The message list is copied into a new ArrayList so the fuel lines can be appended
            // without touching the list MessageHandler returned.
            List<String> lore = new ArrayList<>(MessageHandler.getMessageList("gui.fuel_deposit.info.lore"));
            lore.add("");
            // The fuel lines reuse the control-panel message keys and read the quarry's values
            // once, when the menu is built.
            lore.add(MessageHandler.getMessage("gui.control.fuel.current", String.valueOf(quarry.getRemainingFuelTicks())));
            // The %d format needs an integral percentage, which is shown as a whole number such as
            // 75.
            lore.add(MessageHandler.getMessage("gui.control.fuel.percentage", String.format("%d", quarry.getFuelPercentage())));
            infoMeta.setLore(lore);
            info.setItemMeta(infoMeta);
        }
        gui.setItem(4, info);

        // Visual indicator for deposit slot
        ItemStack deposit = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta depositMeta = deposit.getItemMeta();
        if (depositMeta != null) {
            depositMeta.setDisplayName(MessageHandler.getMessage("gui.fuel_deposit.deposit.name"));
            depositMeta.setLore(MessageHandler.getMessageList("gui.fuel_deposit.deposit.lore"));
            deposit.setItemMeta(depositMeta);
        }
        gui.setItem(22, deposit);

        // Back button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        if (backMeta != null) {
            backMeta.setDisplayName(MessageHandler.getMessage("gui.fuel_deposit.back"));
            back.setItemMeta(backMeta);
        }
        gui.setItem(18, back);

        // Close button
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        if (closeMeta != null) {
            closeMeta.setDisplayName(MessageHandler.getMessage("gui.common.close"));
            close.setItemMeta(closeMeta);
        }
        gui.setItem(26, close);

        player.openInventory(gui);
    }
}
