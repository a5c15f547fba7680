/*
 * Handles clicks in inventories held by ThemeShopHolder. The clicked item's material identifies a
 * theme, and the click then equips an already-unlocked theme or buys a locked one through
 * VaultHook. After equipping or buying, the shop is reopened and updateScaffolding(true) is called
 * on every quarry in QuarryManager.quarrylist owned by the player. Equipping calls markDirty,
 * while buying calls saveAllSkills.
 */
package org.welnolio.quarryplugin.listeners;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.economy.VaultHook;
import org.welnolio.quarryplugin.gui.ThemeShopGUI;
import org.welnolio.quarryplugin.gui.holders.ThemeShopHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.themes.QuarryTheme;
import org.welnolio.quarryplugin.utils.MessageHandler;

public class ThemeShopListener implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof ThemeShopHolder)) {
            return;
        }

        // Cancellation happens before the player check, so clicks by any entity are blocked from
        // moving shop items.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Clicks in the player's own inventory do nothing.
        if (event.getRawSlot() >= event.getInventory().getSize()) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        ItemStack clicked = event.getCurrentItem();

        // Empty slots have no theme and are skipped.
        if (clicked == null || clicked.getType() == Material.AIR) {
            return;
        }

        // A barrier item acts as the close button.
        if (clicked.getType() == Material.BARRIER) {
            player.closeInventory();
            return;
        }

        PlayerSkills skills = PlayerSkillsManager
                .getPlayerSkills(player.getUniqueId().toString());
        QuarryTheme clickedTheme = getThemeFromMaterial(clicked.getType());

        // Materials that match no theme, such as decorative fillers, are ignored.
        if (clickedTheme == null) {
            return;
        }

        boolean unlocked = skills.hasTheme(clickedTheme);
        // The equipped check compares enum identity with the selected theme.
        boolean equipped = skills.getSelectedTheme() == clickedTheme;

        if (unlocked) {
            // Clicking the theme that is already equipped changes nothing and only gives feedback.
            if (equipped) {
                player.sendMessage(MessageHandler.getMessage("theme.equipped"));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
            } else {
                skills.selectTheme(clickedTheme);
                player.sendMessage(MessageHandler.getMessage("theme.equip-success", clickedTheme.getRarity().getColorCode(), clickedTheme.getDisplayName()));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 2.0f);
                
                // The shop is reopened so the items show which theme is now equipped.
                player.closeInventory();
                ThemeShopGUI.openThemeShop(player);
                
                PlayerSkillsManager.markDirty();
                
                // Owner matching compares UUID strings, and each of the player's quarries calls
                // updateScaffolding(true) after the theme change.
                for (Quarry q : QuarryManager.quarrylist) {
                    if (q.getPlayerUUID().equals(player.getUniqueId().toString())) {
                        q.updateScaffolding(true);
                    }
                }
            }
        } else {
            // The balance is checked before withdrawing. The cost is shown with "%,.0f", so
            // 12500.0 appears as "12,500".
            if (VaultHook.getBalance(player) < clickedTheme.getCost()) {
                player.sendMessage(MessageHandler.getMessage("theme.insufficient-funds", String.format("%,.0f", clickedTheme.getCost())));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                return;
            }

            VaultHook.withdraw(player, clickedTheme.getCost());
            skills.addUnlockedTheme(clickedTheme);
            player.sendMessage(MessageHandler.getMessage("theme.unlocked", clickedTheme.getRarity().getColorCode(), clickedTheme.getDisplayName(), String.format("%,.0f", clickedTheme.getCost())));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.5f);

            // A purchased theme is equipped right away, with no second click needed.
            skills.selectTheme(clickedTheme);
            player.closeInventory();
            ThemeShopGUI.openThemeShop(player);
            
            // This purchase path calls saveAllSkills, whereas the equip path only calls markDirty.
            PlayerSkillsManager.saveAllSkills();
            
            for (Quarry q : QuarryManager.quarrylist) {
                if (q.getPlayerUUID().equals(player.getUniqueId().toString())) {
                    q.updateScaffolding(true);
                }
            }
        }
    }

    /**
     * YELLOW_BANNER always maps to CAUTION_STRIPES, whatever that theme's display material is. For
     * any other material, the first theme in declaration order with a matching display material
     * wins, and null means no theme matched.
     */
    private QuarryTheme getThemeFromMaterial(Material material) {
        if (material == Material.YELLOW_BANNER) {
            return QuarryTheme.CAUTION_STRIPES;
        }
        
        for (QuarryTheme theme : QuarryTheme.values()) {
            if (theme.getDisplayMaterial() == material) {
                return theme;
            }
        }
        return null;
    }
}
