/*
 * Pauses and resumes a player's quarries as they quit, join or switch worlds, based on
 * Config.pauseOnLeave and Config.resumeOnJoin and, when the skill system is enabled, on the
 * AUTOMATION_CORE skill. All state changes go through QuarryManager. The counts it returns only
 * decide whether a log line or a message is produced, which happens only when the count is above
 * zero.
 */
package org.welnolio.quarryplugin.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.Logger;
import org.welnolio.quarryplugin.utils.MessageHandler;

public class QuarryPlayerListener implements Listener {
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // With pauseOnLeave off, quitting leaves every quarry as it was.
        if (!Config.pauseOnLeave) {
            return;
        }
        
        Player player = event.getPlayer();
        String playerUUID = player.getUniqueId().toString();
        
        // Quitting pauses by player across all worlds, while a world change pauses only quarries
        // in the world that was left.
        int pausedCount = QuarryManager.pauseQuarriesByPlayer(playerUUID);
        if (pausedCount > 0) {
            Logger.Info("Paused " + pausedCount + " active quarries for " + player.getName() + " (player logged out)");
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String playerUUID = player.getUniqueId().toString();
        
        // With skills enabled, resumeOnJoin is never read on join. A player without automation has
        // their quarries paused on join even if resumeOnJoin is true.
        if (SkillsConfig.isEnabled()) {
            PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(playerUUID);
            
            // A missing skills record counts the same as lacking automation. Resuming covers only
            // the player's current world, so quarries in other worlds stay paused.
            if (skills != null && skills.hasAutomation()) {
                int resumedCount = QuarryManager.resumeQuarriesInWorld(playerUUID, player.getWorld());
                if (resumedCount > 0) {
                    Logger.Info("Auto-resumed " + resumedCount + " quarries for " + player.getName() + " (AUTOMATION_CORE)");
                }
            } else {
                int pausedCount = QuarryManager.pauseQuarriesByPlayer(playerUUID);
                if (pausedCount > 0) {
                    // The player is told only when something was actually paused.
                    player.sendMessage(MessageHandler.getMessage("quarry.paused"));
                    player.sendMessage(MessageHandler.getMessage("quarry.auto-resume-hint"));
                    Logger.Info("Paused " + pausedCount + " quarries for " + player.getName() + " (no AUTOMATION_CORE)");
                }
            }
        } else if (Config.resumeOnJoin) {
            int resumedCount = QuarryManager.resumeQuarriesInWorld(playerUUID, player.getWorld());
            if (resumedCount > 0) {
                Logger.Info("Resumed " + resumedCount + " quarries for " + player.getName() + " (player joined world)");
            }
        }
    }
    
    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        String playerUUID = player.getUniqueId().toString();
        
        // The pause and resume steps are independent. With both flags on, moving from world A to
        // world B pauses the quarries in A and then resumes those in B. Unlike join, this path
        // ignores the skill system.
        if (Config.pauseOnLeave) {
            int pausedCount = QuarryManager.pauseQuarriesInWorld(playerUUID, event.getFrom());
            if (pausedCount > 0) {
                Logger.Info("Paused " + pausedCount + " active quarries for " + player.getName() + " (player left world)");
            }
        }
        
        if (Config.resumeOnJoin) {
            int resumedCount = QuarryManager.resumeQuarriesInWorld(playerUUID, player.getWorld());
            if (resumedCount > 0) {
                Logger.Info("Resumed " + resumedCount + " quarries for " + player.getName() + " (player entered world)");
            }
        }
    }
}
