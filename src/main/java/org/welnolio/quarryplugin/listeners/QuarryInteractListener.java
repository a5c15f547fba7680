/*
 * Right-clicking a furnace that QuarryManager registers as a quarry either opens the control panel
 * or refuses access, depending on ownership. Owners and server operators get the furnace location
 * stored as player metadata under "viewing_quarry_location" before QuarryControlGUI opens. In both
 * outcomes the event is cancelled, so the furnace's own interface never opens on a quarry.
 */
package org.welnolio.quarryplugin.listeners;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.welnolio.quarryplugin.QuarryPlugin;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.gui.QuarryControlGUI;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.utils.MessageHandler;

public class QuarryInteractListener implements Listener {

    /**
     * HIGHEST priority runs this handler after lower-priority listeners, so its cancellation
     * decision comes late and overrides theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;
        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null)
            return;
        if (!clickedBlock.getType().equals(Material.FURNACE))
            return;

        Location furnaceLocation = clickedBlock.getLocation();

        if (QuarryManager.hasQuarry(furnaceLocation)) {
            Quarry quarry = QuarryManager.getQuarry(furnaceLocation);
            // If hasQuarry is true but getQuarry still returns null, the event is left uncancelled
            // and the furnace behaves normally.
            if (quarry == null)
                return;

            Player player = event.getPlayer();
            String playerUUID = player.getUniqueId().toString();
            String quarryOwnerUUID = quarry.getPlayerUUID();

            // Ownership is a string comparison of the player's UUID against the UUID string the
            // quarry stores; operators skip it.
            if (player.isOp() || playerUUID.equals(quarryOwnerUUID)) {
                player.setMetadata("viewing_quarry_location", 
                    new FixedMetadataValue(QuarryPlugin.getInstance(), furnaceLocation));
                QuarryControlGUI.openControlPanel(player, quarry);
                // Cancelling keeps the vanilla furnace screen from opening alongside the control
                // panel.
                event.setCancelled(true);
            } else {
                player.sendMessage(MessageHandler.getMessage("quarry.not-owner"));
                player.sendMessage(MessageHandler.getMessage("quarry.owner-info", quarry.getPlayerName()));
                // Non-owners are cancelled too, so they cannot open the quarry furnace's contents.
                event.setCancelled(true);
            }
        }
    }
}
