/*
 * Handles clicks in the quarry control panel, which is recognised by its QuarryControlHolder.
 * Every click while that panel is open is cancelled. A click on a non-empty panel slot finds the
 * player's quarry and acts on the clicked item's material: it closes the panel, toggles pause and
 * reopens it, or opens the skill tree, theme shop or fuel screens. The quarry is found through the
 * player's "viewing_quarry_location" metadata, or else by taking the first quarry the player owns.
 */
package org.welnolio.quarryplugin.listeners;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.gui.FuelDepositGUI;
import org.welnolio.quarryplugin.gui.QuarryControlGUI;
import org.welnolio.quarryplugin.gui.SkillTreeGUI;
import org.welnolio.quarryplugin.gui.ThemeShopGUI;
import org.welnolio.quarryplugin.gui.holders.QuarryControlHolder;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.Logger;
import org.welnolio.quarryplugin.utils.MessageHandler;

public class QuarryControlListener implements Listener {

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        // Check if this is our custom inventory
        if (!(event.getInventory().getHolder() instanceof QuarryControlHolder)) {
            return;
        }

        // Cancelling before any other check stops item movement for every click while the panel is
        // open, including clicks in the player's own inventory.
        event.setCancelled(true); // Prevent item movement

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Clicks in the player's own inventory do nothing.
        if (event.getRawSlot() >= event.getInventory().getSize()) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        ItemStack clicked = event.getCurrentItem();

        if (clicked == null || clicked.getType() == Material.AIR) {
            return;
        }

        // Find the quarry
        Quarry quarry = findPlayerQuarry(player);
        // With no quarry to act on, the panel is closed so that no further button clicks reach
        // this handler.
        if (quarry == null) {
            player.sendMessage(MessageHandler.getMessage("quarry.not-found"));
            player.closeInventory();
            return;
        }

        // Handle button clicks
        switch (clicked.getType()) {
            // Buttons are told apart only by material, so any panel item of these types acts as
            // that button.
            case BARRIER:
                // Close button
                player.closeInventory();
                break;

            // The lime and red pause buttons both toggle; the new state is read back afterwards to
            // choose the message and sound.
            case LIME_CONCRETE:
            case RED_CONCRETE:
                // Toggle pause/resume
                quarry.togglePause();
                // Saving right after the toggle keeps the paused state across a reload.
                QuarryManager.saveQuarries();

                if (quarry.isPaused()) {
                    player.sendMessage(MessageHandler.getMessage("quarry.paused-status"));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.7f, 1.0f);
                    Logger.Info("Quarry at " + quarry.getFurnaceLocation() + " was paused by " + player.getName());
                } else {
                    player.sendMessage(MessageHandler.getMessage("quarry.resumed-status"));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 1.5f);
                    Logger.Info("Quarry at " + quarry.getFurnaceLocation() + " was resumed by " + player.getName());
                }

                // Refresh the GUI
                player.closeInventory();
                // Closing and reopening rebuilds the panel so that the pause button shows the new
                // state.
                QuarryControlGUI.openControlPanel(player, quarry);
                break;

            case ENCHANTED_BOOK:
                // Open Skill Tree GUI
                if (SkillsConfig.isEnabled()) {
                    player.closeInventory();
                    SkillTreeGUI.openSkillTree(player);
                } else {
                    player.sendMessage(MessageHandler.getMessage("quarry.skills-disabled"));
                }
                break;

            case COAL:
                // Open fuel deposit GUI
                player.closeInventory();
                FuelDepositGUI.openFuelDepositGUI(player, quarry);
                break;

            case ORANGE_CONCRETE:
                // Open Theme Shop GUI
                if (SkillsConfig.isEnabled()) {
                    player.closeInventory();
                    ThemeShopGUI.openThemeShop(player);
                } else {
                    player.sendMessage(MessageHandler.getMessage("quarry.theme-disabled"));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Takes the first value of the player's "viewing_quarry_location" metadata as a Location and
     * looks up the quarry there. Any exception, such as an empty list or a value of another type,
     * is swallowed and the owner search runs instead. If the lookup succeeds but finds no quarry
     * there, null is returned without the owner search.
     */
    private Quarry findPlayerQuarry(Player player) {
        // Check if player has stored the quarry location in metadata
        if (player.hasMetadata("viewing_quarry_location")) {
            try {
                Location loc = (Location) player
                        .getMetadata("viewing_quarry_location")
                        .get(0)
                        .value();

                // Get quarry from manager
                return QuarryManager.getQuarry(loc);
            } catch (Exception ignored) {
            }
        }
        // Fallback: find first quarry owned by this player
        String uuid = player.getUniqueId().toString();
        // Returns the first quarry in list order whose owner UUID matches, so a player with
        // several quarries always gets the same one.
        for (Quarry q : QuarryManager.quarrylist) {
            if (q.getPlayerUUID().equals(uuid)) {
                return q;
            }
        }

        return null;
    }
}
