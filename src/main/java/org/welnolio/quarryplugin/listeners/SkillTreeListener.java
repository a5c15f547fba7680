/*
 * Handles clicks in inventories held by SkillTreeHolder, using a fixed slot layout: 49 closes, 16
 * opens the effects shop, and eleven slots map to skills. Clicking a skill tries
 * PlayerSkills.upgradeSkill. On success it plays a sound, sends a message, reopens the tree and
 * marks PlayerSkillsManager dirty. Once BLOCK_FILTER is unlocked, clicking it opens the filter
 * selection instead of upgrading.
 */
package org.welnolio.quarryplugin.listeners;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.welnolio.quarryplugin.gui.EffectsShopGUI;
import org.welnolio.quarryplugin.gui.FilterSelectionGUI;
import org.welnolio.quarryplugin.gui.SkillTreeGUI;
import org.welnolio.quarryplugin.gui.holders.SkillTreeHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.QuarrySkill;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Event listener for Skill Tree GUI interactions
 */
public class SkillTreeListener implements Listener {
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored before anything is cancelled.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        if (!(event.getInventory().getHolder() instanceof SkillTreeHolder)) {
            return;
        }
        
        // Every click in the tree is cancelled, including empty slots and the player's own
        // inventory rows, so no item can be moved. Raw slots number the top inventory first, which
        // is why slots like 49 refer to the tree itself.
        event.setCancelled(true);
        
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();
        
        if (slot == 49) {
            player.closeInventory();
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_CLOSE, 0.7f, 1.0f);
            return;
        }
        
        if (slot == 16) {
            EffectsShopGUI.open(player);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
            return;
        }
        
        // Decoration slots and the player's own inventory map to no skill and are ignored.
        QuarrySkill skill = getSkillFromSlot(slot);
        
        if (skill == null) {
            return;
        }
        
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());
        
        // This listener only ever upgrades BLOCK_FILTER from level 0. At any higher level the
        // click opens the filter GUI instead.
        if (skill == QuarrySkill.BLOCK_FILTER && skills.getLevel(skill) > 0) {
            FilterSelectionGUI.openGUI(player);
            return;
        }
        
        // upgradeSkill reports whether the upgrade happened. BLOCK_FILTER gets unlock wording, and
        // every other skill gets its new level.
        if (skills.upgradeSkill(skill, player)) {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2.0f);
            
            if (skill == QuarrySkill.BLOCK_FILTER) {
                player.sendMessage(MessageHandler.getMessage("skills.unlocked", skill.getDisplayName()));
                player.sendMessage(MessageHandler.getMessage("skills.click-open"));
            } else {
                player.sendMessage(MessageHandler.getMessage("skills.upgraded", skill.getDisplayName(), String.valueOf(skills.getLevel(skill))));
            }
            
            // Closing and reopening the tree redraws the slots so they show the new levels.
            player.closeInventory();
            SkillTreeGUI.openSkillTree(player);
            
            PlayerSkillsManager.markDirty();
        } else {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.7f, 1.0f);
            
            int currentLevel = skills.getLevel(skill);
            // The failure reason is worked out here. Example: at level 3 with a max of 3,
            // nextLevel is 4, which is above 3, so the max-level message is sent. At level 1 of 3,
            // the insufficient message is sent along with the cost of level 2.
            int nextLevel = currentLevel + 1;
            
            if (nextLevel > skill.getMaxLevel()) {
                player.sendMessage(MessageHandler.getMessage("skills.max-level"));
            } else {
                player.sendMessage(MessageHandler.getMessage("skills.insufficient", skill.getDisplayName()));
                int cost = SkillsConfig.getSkillPointCost(skill, nextLevel);
                player.sendMessage(MessageHandler.getMessage("skills.cost", String.valueOf(cost)));
            }
        }
    }
    
    /**
     * Fixed slot-to-skill map that must match the tree's layout; any other slot returns null.
     */
    private QuarrySkill getSkillFromSlot(int slot) {
        return switch (slot) {
            case 10 -> QuarrySkill.EXCAVATION_MASTERY;
            case 12 -> QuarrySkill.CRYSTAL_RESONANCE;
            case 14 -> QuarrySkill.AUTOMATION_CORE;
            case 20 -> QuarrySkill.PRISTINE_TOUCH;
            case 22 -> QuarrySkill.TEMPORAL_FLUX;
            case 24 -> QuarrySkill.EFFICIENCY;
            case 29 -> QuarrySkill.DRILL_BIT;
            case 31 -> QuarrySkill.HEAT_RESISTANCE;
            case 33 -> QuarrySkill.FUEL_EFFICIENCY;
            case 39 -> QuarrySkill.EFFICIENCY_CORE;
            case 41 -> QuarrySkill.BLOCK_FILTER;
            default -> null;
        };
    }
}
