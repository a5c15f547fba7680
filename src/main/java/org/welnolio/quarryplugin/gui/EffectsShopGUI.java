/*
 * Builds and opens a 27-slot effect shop for one player, showing each QuarryEffect as an icon
 * whose name and last lore line reflect whether the effect is disabled in config, currently
 * selected, owned or still for sale. The player's PlayerSkills record is fetched once and read for
 * every icon. Every slot starts as a filler pane, and the effect icons and the back arrow then
 * overwrite their own slots.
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
import org.welnolio.quarryplugin.effects.QuarryEffect;
import org.welnolio.quarryplugin.gui.holders.EffectsShopHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

public class EffectsShopGUI {

    /**
     * Resolved once when the class is initialized, so the title stays fixed for the life of the
     * loaded class.
     */
    public static final String TITLE = MessageHandler.getMessage("gui.effects.title");

    public static void open(Player player) {
        Inventory inv = Bukkit.createInventory(new EffectsShopHolder(), 27, TITLE);
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());

        // Fill background
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // Every slot gets the pane first, so any slot not overwritten later still shows filler
        // rather than an empty gap.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }

        // Display all effects
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 23, 24, 25};
        QuarryEffect[] effects = QuarryEffect.values();

        // The 13 slots skip 22, which the back arrow takes. The loop stops at whichever array runs
        // out first, so effects beyond the thirteenth declared constant are not shown.
        for (int i = 0; i < effects.length && i < slots.length; i++) {
            QuarryEffect effect = effects[i];
            ItemStack item = new ItemStack(effect.getIcon());
            ItemMeta meta = item.getItemMeta();

            // Check if effect is enabled in config
            boolean isEnabled = SkillsConfig.isEffectEnabled(effect);

            // Determine status
            String statusColor;
            String action;

            // The checks run in priority order: an effect disabled in config shows as disabled
            // even if it is selected or owned, and a selected effect never shows the equip hint.
            if (!isEnabled) {
                statusColor = MessageHandler.getMessage("gui.effects.disabled");
                action = MessageHandler.getMessage("gui.effects.disabled"); // Reuse disabled message
            } else if (skills.getSelectedEffect() == effect) {
                statusColor = MessageHandler.getMessage("gui.effects.selected");
                action = MessageHandler.getMessage("gui.effects.selected");
            } else if (skills.hasEffect(effect)) {
                statusColor = "";
                action = MessageHandler.getMessage("gui.effects.equip-hint");
            } else {
                statusColor = "";
                // The cost is cast to int, which drops any fraction, so a cost of 149.99 is shown
                // as 149.
                action = MessageHandler
                        .getMessage("gui.effects.cost", String.valueOf((int) effect.getCost()));
            }

            // Only disabled and selected effects get a message prefix before the name; owned and
            // for-sale effects keep the plain display name.
            meta.setDisplayName(statusColor + effect.getDisplayName());

            List<String> lore = new ArrayList<>();
            lore.add(MessageHandler.getMessage("gui.effects.description"));
            lore.add("");
            lore.add(action);
            meta.setLore(lore);

            item.setItemMeta(meta);
            inv.setItem(slots[i], item);
        }

        // Back Button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(MessageHandler.getMessage("gui.effects.back"));
        back.setItemMeta(backMeta);
        inv.setItem(22, back);

        player.openInventory(inv);
    }
}
