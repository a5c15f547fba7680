package org.welnolio.quarryplugin.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.RayTraceResult;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.managers.QuarryManager;

/**
 * Shows quarry information in actionbar when player looks at a quarry
 */
public class QuarryHoverListener implements Listener {
    
    // Track last looked-at block per player to reduce updates
    private final Map<UUID, Block> lastLookedAtBlock = new HashMap<>();
    
    /**
     * PlayerMoveEvent also fires when the player only turns their head, so this runs very often;
     * the per-player cache keeps the actionbar from being resent while the same quarry stays
     * targeted.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        
        // Ray trace for block player is looking at (max 5 blocks away)
        RayTraceResult result = player.rayTraceBlocks(5.0);
        
        if (result == null || result.getHitBlock() == null) {
            // Not looking at any block - clear actionbar if they were looking at a quarry
            UUID playerUUID = player.getUniqueId();
            // An entry exists only while a quarry is being shown, so its presence means the
            // actionbar must be cleared once.
            if (lastLookedAtBlock.containsKey(playerUUID)) {
                player.sendActionBar(Component.empty());
                lastLookedAtBlock.remove(playerUUID);
            }
            return;
        }
        
        Block targetBlock = result.getHitBlock();
        UUID playerUUID = player.getUniqueId();
        
        // Check if this is the same block we checked last time
        Block lastBlock = lastLookedAtBlock.get(playerUUID);
        // The info is not refreshed while the same block stays targeted, so pause state, fuel and
        // depth keep the values from when it was first targeted.
        if (lastBlock != null && lastBlock.equals(targetBlock)) {
            return; // Still looking at same block, no need to update
        }
        
        // Only check furnace blocks
        if (targetBlock.getType() != Material.FURNACE) {
            // A non-null last block means quarry info is on screen and has to be cleared.
            if (lastBlock != null) {
                player.sendActionBar(Component.empty());
                lastLookedAtBlock.remove(playerUUID);
            }
            return;
        }
        
        // Check if it's a quarry
        Quarry quarry = QuarryManager.getQuarry(targetBlock.getLocation());
        if (quarry == null) {
            if (lastBlock != null) {
                player.sendActionBar(Component.empty());
                lastLookedAtBlock.remove(playerUUID);
            }
            return;
        }
        
        // Update tracked block
        lastLookedAtBlock.put(playerUUID, targetBlock);
        
        // Display quarry info in actionbar
        displayQuarryInfo(player, quarry);
    }
    
    /**
     * Display quarry information in player's actionbar
     */
    private void displayQuarryInfo(Player player, Quarry quarry) {
        // The shown Y is the mining origin's Y plus position[1]; for example, origin Y 64 and
        // position[1] of -20 show "Y 44".
        Component message = Component.text()
            .append(Component.text("⛏ ", NamedTextColor.GOLD, TextDecoration.BOLD))
            .append(Component.text(quarry.getPlayerName() + "'s Quarry", NamedTextColor.YELLOW))
            .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
            .append(Component.text(
                quarry.isPaused() ? "⏸ PAUSED" : "▶ ACTIVE",
                quarry.isPaused() ? NamedTextColor.RED : NamedTextColor.GREEN
            ))
            .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
            .append(Component.text("⛽ " + String.format("%d", quarry.getFuelPercentage()) + "%", NamedTextColor.AQUA))
            .append(Component.text(" | ", NamedTextColor.DARK_GRAY))
            .append(Component.text("Y " + (quarry.getMiningOrigin().getBlockY() + quarry.getPosition()[1]), NamedTextColor.WHITE))
            .build();
        
        player.sendActionBar(message);
    }
}
