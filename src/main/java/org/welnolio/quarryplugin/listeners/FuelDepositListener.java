/*
 * Drives the fuel deposit inventory tied to one quarry. The deposit button sweeps the player's
 * whole inventory and turns every stack the quarry gives a positive burn time into fuel ticks.
 * Closing the GUI does the same for GUI slots 9 to 17 and hands back anything that is not fuel.
 * Both paths locate the quarry through findPlayerQuarry, resume a paused quarry once fuel arrives,
 * and then call QuarryManager.saveQuarries; the back arrow returns to QuarryControlGUI for that
 * quarry.
 */
package org.welnolio.quarryplugin.listeners;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.gui.FuelDepositGUI;
import org.welnolio.quarryplugin.gui.QuarryControlGUI;
import org.welnolio.quarryplugin.gui.holders.FuelDepositHolder;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Handles all interactions with the Fuel Deposit GUI
 * Allows bulk adding fuel items from inventory
 */
public class FuelDepositListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Check if this is our Fuel Deposit GUI
        if (!(event.getInventory().getHolder() instanceof FuelDepositHolder)) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();

        // Cancel all interactions
        event.setCancelled(true);

        // Clicks in the player's own inventory do nothing.
        if (event.getRawSlot() >= event.getInventory().getSize()) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) {
            return;
        }

        // Handle deposit button
        if (clicked.getType() == Material.LIME_STAINED_GLASS_PANE) {
            depositFuel(player, event.getInventory());
        }
        // Handle cancel button
        else if (clicked.getType() == Material.BARRIER) {
            // Closing here also fires onInventoryClose, which processes slots 9 to 17 before the
            // GUI goes away.
            player.closeInventory();
        }
        // Handle back button
        else if (clicked.getType() == Material.ARROW) {
            // Find player's quarry and return to control panel
            Quarry quarry = findPlayerQuarry(player);
            // With no quarry found, the inventory is still closed and the player gets a message
            // instead of the control panel.
            if (quarry != null) {
                player.closeInventory();
                QuarryControlGUI.openControlPanel(player, quarry);
            } else {
                player.closeInventory();
                player.sendMessage(MessageHandler.getMessage("quarry.not-found"));
            }
        }
    }

    private void depositFuel(Player player, Inventory gui) {
        // Counts items, not ticks; the tick total is reported separately, read from the quarry.
        int totalFuelAdded = 0;

        // Find the player's quarry to add fuel
        Quarry quarry = findPlayerQuarry(player);
        if (quarry == null) {
            player.sendMessage(MessageHandler.getMessage("quarry.not-found"));
            return;
        }

        // Check all player inventory slots for fuel
        PlayerInventory inventory = player.getInventory();
        // Walks every slot index reported by getSize, so fuel stacks anywhere in the player
        // inventory are consumed.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                Material fuelType = item.getType();

                // Check if this is fuel
                int burnTime = quarry.getBurnTime(fuelType);
                // A burn time of zero or less marks a non-fuel item, which stays where it is.
                if (burnTime > 0) {
                    int amount = item.getAmount();
                    // Each whole stack is converted at once: a burn time of 1600 and 64 items give
                    // 102400 ticks. Clearing the slot right after keeps a stack from being counted
                    // twice.
                    int totalTicks = burnTime * amount;
                    quarry.addFuel(fuelType, totalTicks);
                    totalFuelAdded += amount;

                    // Remove the item from player's inventory
                    inventory.setItem(slot, null);
                }
            }
        }
        if (totalFuelAdded > 0) {
            // Notify player
            player.sendMessage(MessageHandler.getMessage("quarry.fuel.deposited", String.valueOf(totalFuelAdded)));
            player.sendMessage(MessageHandler.getMessage("quarry.fuel.total", String.valueOf(quarry.getRemainingFuelTicks())));
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.7f, 1.2f);

            // Auto-resume if paused
            if (quarry.isPaused()) {
                // saveQuarries is called only when the quarry is resumed here.
                quarry.setPaused(false);
                player.sendMessage(MessageHandler.getMessage("quarry.fuel.auto-resumed"));
                QuarryManager.saveQuarries();
            }

            // Close and reopen the GUI to refresh it
            player.closeInventory();
            // Reopened after closing, so the close handler has already run over the old GUI before
            // the fresh one appears.
            FuelDepositGUI.openFuelDepositGUI(player, quarry);
        } else {
            // Reached when no inventory item had a positive burn time.
            player.sendMessage(MessageHandler.getMessage("quarry.fuel.none-found"));
            player.sendMessage(MessageHandler.getMessage("quarry.fuel.valid-types"));
        }
    }
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Check if this is our Fuel Deposit GUI
        if (!(event.getInventory().getHolder() instanceof FuelDepositHolder)) {
            return;
        }

        if (!(event.getPlayer() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getPlayer();
        // The handler reads the inventory being closed, so items left in its slots 9 to 17 are
        // processed before it is discarded.
        Inventory gui = event.getInventory();

        // Collect all items from deposit slots (slots 9-17)
        int totalFuelAdded = 0;
        Quarry quarry = findPlayerQuarry(player);

        // Without a quarry, the items in slots 9 to 17 are left untouched in the closing
        // inventory.
        if (quarry == null) {
            player.sendMessage("§c[Quarry] Could not find quarry!");
            return;
        }

        // Only slots 9 to 17 are treated as deposit slots; other GUI slots are never read here.
        for (int slot = 9; slot <= 17; slot++) {
            ItemStack item = gui.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                Material fuelType = item.getType();

                // Check if this is fuel
                int burnTime = quarry.getBurnTime(fuelType);
                if (burnTime > 0) {
                    int amount = item.getAmount();
                    int totalTicks = burnTime * amount;
                    quarry.addFuel(fuelType, totalTicks);
                    totalFuelAdded += amount;

                    // Clear the slot
                    gui.setItem(slot, null);
                } else {
                    // Non-fuel items get returned to player
                    HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                    // addItem returns whatever did not fit; those stacks are dropped at the
                    // player's location so nothing is lost.
                    if (!leftover.isEmpty()) {
                        for (ItemStack drop : leftover.values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), drop);
                        }
                        player.sendMessage(MessageHandler.getMessage("quarry.fuel.inventory-full"));
                    }
                    // Cleared in both branches, so no item stays behind in the GUI.
                    gui.setItem(slot, null);
                }
            }
        }
        // Notify player if fuel was added
        if (totalFuelAdded > 0) {
            player.sendMessage(MessageHandler.getMessage("quarry.fuel.added", String.valueOf(totalFuelAdded)));
            player.sendMessage(MessageHandler.getMessage("quarry.fuel.total", String.valueOf(quarry.getRemainingFuelTicks())));
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.7f, 1.2f);

            // Auto-resume if paused
            if (quarry.isPaused()) {
                quarry.setPaused(false);
                player.sendMessage(MessageHandler.getMessage("quarry.fuel.auto-resumed"));
                QuarryManager.saveQuarries();
            }
        }
    }

    /**
     * The metadata location takes priority: if it is set and getQuarry returns null, null is
     * returned without trying the ownership scan.
     */
    private Quarry findPlayerQuarry(Player player) {
        // First, check if player has quarry location stored in metadata
        if (player.hasMetadata("viewing_quarry_location")) {
            // A failure while reading or casting the metadata value is swallowed, and the method
            // falls through to the ownership scan.
            try {
                Location loc = (Location) player.getMetadata("viewing_quarry_location").get(0).value();
                return QuarryManager.getQuarry(loc);
            } catch (Exception e) {
            }
        }

        // Fallback: Find any quarry owned by this player
        String uuid = player.getUniqueId().toString();
        // Returns the first quarry in list order owned by the player, so a player with several
        // quarries gets whichever comes first.
        for (Quarry q : QuarryManager.quarrylist) {
            if (q.getPlayerUUID().equals(uuid)) {
                return q;
            }
        }
        return null;
    }
}
