/*
 * Reacts to clicks in the effects shop inventory. It first drops clicks from other inventories,
 * from non-players, from the player's own inventory and on filler panes. It then maps the clicked
 * icon's material to a QuarryEffect and either equips an owned effect or buys a new one through
 * VaultHook. Every successful change calls PlayerSkillsManager.markDirty and then reopens
 * EffectsShopGUI so the display shows the new state. The arrow icon instead returns to the skill
 * tree.
 */
package org.welnolio.quarryplugin.listeners;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.welnolio.quarryplugin.core.Quarry;
import org.welnolio.quarryplugin.economy.VaultHook;
import org.welnolio.quarryplugin.effects.QuarryEffect;
import org.welnolio.quarryplugin.gui.EffectsShopGUI;
import org.welnolio.quarryplugin.gui.SkillTreeGUI;
import org.welnolio.quarryplugin.gui.holders.EffectsShopHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Handles clicks in the Effects Shop GUI
 */
public class EffectsShopListener implements Listener {
    
    /**
     * Handle clicks in the Effects Shop
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof EffectsShopHolder)) {
            return;
        }
        
        // Cancelled before any further check, so even clicks ignored below cannot move items into
        // or out of the shop.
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
        
        // Empty slots and the black glass filler carry no action, so handling ends here.
        if (clicked == null || clicked.getType() == Material.AIR || 
            clicked.getType() == Material.BLACK_STAINED_GLASS_PANE) {
            return;
        }
        
        // Check for back button
        if (clicked.getType() == Material.ARROW) {
            // The arrow check runs before the effect lookup, so an arrow is always treated as the
            // back button even if some effect used it as its icon.
            SkillTreeGUI.openSkillTree(player);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
            return;
        }
        
        // Get player skills
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());
        
        // Find which effect was clicked
        QuarryEffect clickedEffect = getEffectFromItem(clicked.getType());
        
        // A material that matches no effect icon yields null, and the click is ignored without a
        // message.
        if (clickedEffect != null) {
            // Check if effect is disabled in SkillsConfig
            if (!SkillsConfig.isEffectEnabled(clickedEffect)) {
                // The enabled check comes first, so a disabled effect can be neither bought nor
                // equipped, even by a player who already owns it.
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                player.sendMessage(MessageHandler.getMessage("gui.effects.disabled"));
                return;
            }
            
            // Owning an effect makes the click an equip; the cost is charged only on the first,
            // purchasing click.
            if (skills.hasEffect(clickedEffect)) {
                // Equip the effect (it's already purchased)
                skills.selectEffect(clickedEffect);
                
                // Play equip sound
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.0f);
                player.sendMessage(MessageHandler.getMessage("gui.effects.equipped", clickedEffect.getDisplayName()));
                
                updatePlayerQuarries(player);
                
                // Save changes
                PlayerSkillsManager.markDirty();
                
                // Refresh GUI to show new equipped item
                EffectsShopGUI.open(player);
            } else {
                // Check if player can afford it
                double balance = VaultHook.getBalance(player);
                
                // The comparison is inclusive: a balance of 500 buys an effect costing 500,
                // leaving 0.
                if (balance >= clickedEffect.getCost()) {
                    // Purchase the effect
                    VaultHook.withdraw(player, clickedEffect.getCost());
                    // Buying only unlocks the effect; it is not selected until the player clicks
                    // it again.
                    skills.addUnlockedEffect(clickedEffect);
                    
                    // Play purchase sound
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                    player.sendMessage(MessageHandler.getMessage("gui.effects.purchased", clickedEffect.getDisplayName()));
                    
                    // Save changes
                    PlayerSkillsManager.markDirty();
                    
                    // Refresh GUI to show unlocked item
                    EffectsShopGUI.open(player);
                } else {
                    // Can't afford it
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                    // The cost is cast to int for display, so a cost of 1499.99 is shown as 1499.
                    player.sendMessage(MessageHandler.getMessage("gui.effects.insufficient-funds",
                        String.valueOf((int)clickedEffect.getCost())));
                }
            }
        }
    }
    
    /**
     * Get effect from item material
     */
    private QuarryEffect getEffectFromItem(Material material) {
        // Scans in enum declaration order and returns the first effect whose icon equals the
        // material, so if two effects shared an icon the later one could never be clicked.
        for (QuarryEffect effect : QuarryEffect.values()) {
            if (effect.getIcon() == material) {
                return effect;
            }
        }
        return null;
    }
    
    /**
     * Walks the player's quarries; currently makes no changes to them
     */
    private void updatePlayerQuarries(Player player) {
        String uuid = player.getUniqueId().toString();

        for (Quarry q : QuarryManager.quarrylist) {
            if (q.getPlayerUUID().equals(uuid)) {
            }
        }
    }
}
