/*
 * Builds and opens a six-row skill tree for one player. openSkillTree loads the player's
 * PlayerSkills record and places a header showing points and mined total. It then places one icon
 * per skill at fixed slots, plus an effects button and a close button, and opens the panel with an
 * ender chest sound. createSkillItem turns one skill's level, next-level costs and upgrade
 * eligibility into an icon, using getEffectDescription for the effect text at a given level.
 * createHeaderItem and createSkillItem are public, so a single icon can be built without opening
 * the whole panel.
 */
package org.welnolio.quarryplugin.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.welnolio.quarryplugin.gui.holders.SkillTreeHolder;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.QuarrySkill;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

/**
 * Main skill tree GUI for QuarryPlugin
 */
public class SkillTreeGUI {
    
    /**
     * Resolved once at class load, so later changes to this message do not affect panels opened
     * afterwards.
     */
    private static final String GUI_TITLE = MessageHandler.getMessage("gui.skills.title");
    /**
     * Six rows of nine; slot 4 is the top row's centre and slot 49 the bottom row's centre.
     */
    private static final int GUI_SIZE = 54;

    public static void openSkillTree(Player player) {
        // Read once, so every icon below reflects the points and levels held at this moment.
        PlayerSkills skills = PlayerSkillsManager.getPlayerSkills(player.getUniqueId().toString());
        Inventory gui = Bukkit.createInventory(new SkillTreeHolder(), GUI_SIZE, GUI_TITLE);

        // Header
        gui.setItem(4, createHeaderItem(skills));

        // Row 1 (positions 10, 12, 14) plus effects button
        gui.setItem(10, createSkillItem(QuarrySkill.EXCAVATION_MASTERY, skills, player));
        gui.setItem(12, createSkillItem(QuarrySkill.CRYSTAL_RESONANCE, skills, player));
        gui.setItem(14, createSkillItem(QuarrySkill.AUTOMATION_CORE, skills, player));
        // Slot 16 completes the first row with the effects entry instead of a fourth skill.
        gui.setItem(16, createEffectsButton());

        // Row 2 (positions 20, 22, 24)
        gui.setItem(20, createSkillItem(QuarrySkill.PRISTINE_TOUCH, skills, player));
        gui.setItem(22, createSkillItem(QuarrySkill.TEMPORAL_FLUX, skills, player));
        gui.setItem(24, createSkillItem(QuarrySkill.EFFICIENCY, skills, player));

        // Row 3 (positions 29, 31, 33)
        gui.setItem(29, createSkillItem(QuarrySkill.DRILL_BIT, skills, player));
        gui.setItem(31, createSkillItem(QuarrySkill.HEAT_RESISTANCE, skills, player));
        gui.setItem(33, createSkillItem(QuarrySkill.FUEL_EFFICIENCY, skills, player));

        // Row 4 (positions 39, 41)
        gui.setItem(39, createSkillItem(QuarrySkill.EFFICIENCY_CORE, skills, player));
        // The last row of skills holds two icons, at 39 and 41, on either side of the centre
        // column.
        gui.setItem(41, createSkillItem(QuarrySkill.BLOCK_FILTER, skills, player));

        // Navigation
        gui.setItem(49, createCloseButton());

        player.openInventory(gui);
        player.playSound(player.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 0.7f, 1.0f);
    }

    /**
     * Builds the header from a PlayerSkills record alone, reusing the panel title message as the
     * item name.
     */
    public static ItemStack createHeaderItem(PlayerSkills skills) {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageHandler.getMessage("gui.skills.title"));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.skills.header.points", 
            String.valueOf(skills.getAvailableSkillPoints())));
            lore.add(MessageHandler.getMessage("gui.skills.header.mined", 
            String.format("%,d", skills.getTotalBlocksMined())));
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.skills.header.hint"));

            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Builds the firework-star entry for the effects screen; it carries only text and no player
     * data.
     */
    private static ItemStack createEffectsButton() {
        ItemStack item = new ItemStack(Material.FIREWORK_STAR);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageHandler.getMessage("gui.effects.title"));

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.addAll(MessageHandler.getMessageList("gui.effects.lore.open"));
            lore.add("");
            lore.add(MessageHandler.getMessage("gui.effects.hint"));

            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Builds one skill icon. The name is green once the skill has any level and gray at zero. The
     * lore holds the description, the level, a ten-segment bar with a percentage and, above zero,
     * the current effect. Below max it then adds the next-level preview, the costs and an upgrade
     * or insufficient line; at max it adds only a max-level line.
     */
    public static ItemStack createSkillItem(QuarrySkill skill, PlayerSkills skills, Player player) {
        int currentLevel = skills.getLevel(skill);
        int maxLevel = skill.getMaxLevel();
        // Eligibility is checked once here and is used only to choose between the upgrade hint and
        // the insufficient line.
        boolean canUpgrade = skills.canUpgrade(skill, player);

        // Get icon material
        Material material;
        // Material.valueOf throws IllegalArgumentException for a name matching no Material, so an
        // unknown icon name falls back to a barrier instead of breaking the whole panel.
        try {
            material = Material.valueOf(skill.getIconMaterial());
        } catch (IllegalArgumentException e) {
            material = Material.BARRIER;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Display name
            String color = currentLevel > 0 ? "§a" : "§7";
            meta.setDisplayName(MessageHandler.getMessage("gui.skills.item.name", color, skill.getDisplayName()));

            List<String> lore = new ArrayList<>();

            // Description
            lore.add("§7" + skill.getDescription());
            lore.add("");

            // Level progress
            lore.add(MessageHandler.getMessage("gui.skills.item.level", 
            String.valueOf(currentLevel), String.valueOf(maxLevel)));

            // Progress bar
            int segments = 10;
            // Level 3 of 5 fills (int)(0.6 * 10) = 6 segments and prints 300 / 5 = 60%; both round
            // down, so level 1 of 3 shows 3 segments and 33%.
            int filled = (int)((double)currentLevel / maxLevel * segments);
            StringBuilder bar = new StringBuilder("§e");
            for (int i = 0; i < segments; i++) {
                // The yellow code is written once at the start. Filled segments all come first and
                // so stay yellow, and each empty segment carries its own dark gray code.
                bar.append(i < filled ? "━" : "§8░");
            }
            lore.add(bar.toString() + " §7" + (currentLevel * 100 / maxLevel) + "%");
            lore.add("");

            // Current effect
            if (currentLevel > 0) {
                lore.add(MessageHandler.getMessage("gui.skills.effect.current"));
                lore.add(getEffectDescription(skill, currentLevel));
                lore.add("");
            }

            // Next level preview
            if (currentLevel < maxLevel) {
                lore.add(MessageHandler.getMessage("gui.skills.effect.next"));
                lore.add(getEffectDescription(skill, currentLevel + 1));
                lore.add("");

                // Cost information
                int cost = SkillsConfig.getSkillPointCost(skill, currentLevel + 1);
                Map<Material, Integer> materials = SkillsConfig.getMaterialCosts(skill, currentLevel + 1);

                lore.add(MessageHandler.getMessage("gui.skills.cost", String.valueOf(cost)));

                // Money cost
                double moneyCost = SkillsConfig.getMoneyCost(skill, currentLevel + 1);
                // The money line appears only for a positive cost; %,.0f rounds to a whole number
                // with grouping, so 1500.4 prints as 1,500.
                if (moneyCost > 0) {
                    lore.add(MessageHandler.getMessage("gui.skills.cost-money", String.format("%,.0f", moneyCost)));
                }

                for (Map.Entry<Material, Integer> entry : materials.entrySet()) {
                    // Turns the enum name into readable text: DIAMOND_BLOCK becomes "diamond
                    // block", then only the first letter is capitalised, giving "Diamond block".
                    String matName = entry.getKey().name().replace("_", " ").toLowerCase();
                    matName = matName.substring(0, 1).toUpperCase() + matName.substring(1);
                    lore.add(MessageHandler.getMessage("gui.skills.cost-item", 
                    String.valueOf(entry.getValue()), matName));
                }
                lore.add("");

                if (canUpgrade) {
                    lore.add(MessageHandler.getMessage("gui.skills.upgrade-hint"));
                } else {
                    lore.add(MessageHandler.getMessage("gui.skills.insufficient"));
                }
            } else {
                lore.add(MessageHandler.getMessage("gui.skills.max-level"));
            }

            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

            // Add enchant glow if unlocked
            if (currentLevel > 0) {
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }

            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Maps a skill and level to one line of effect text, taking that level's numbers from
     * SkillsConfig. Skills without a case here, such as AUTOMATION_CORE, get the unknown-effect
     * text.
     */
    private static String getEffectDescription(QuarrySkill skill, int level) {
        switch (skill) {
            case EXCAVATION_MASTERY:
                // Locals declared in these cases share the switch's single scope, so each one
                // needs a distinct name.
                int size = SkillsConfig.getSizeForLevel(level);
                return MessageHandler.getMessage("gui.skills.effect.excavation", String.valueOf(size));

            case CRYSTAL_RESONANCE:
                // Checks tiers from highest down and reports only the first with a positive
                // chance: chances {30, 10, 0} show 10 at tier II. The array needs at least three
                // entries, and all zeros give the no-fortune text.
                int[] chances = SkillsConfig.getFortuneChances(level);
                if (chances[2] > 0) return MessageHandler.getMessage("gui.skills.effect.fortune", 
                String.valueOf(chances[2]), "III");
                if (chances[1] > 0) return MessageHandler.getMessage("gui.skills.effect.fortune", 
                String.valueOf(chances[1]), "II");
                if (chances[0] > 0) return MessageHandler.getMessage("gui.skills.effect.fortune", 
                String.valueOf(chances[0]), "I");
                return MessageHandler.getMessage("gui.skills.effect.fortune-none");

            case PRISTINE_TOUCH:
                int silkChance = SkillsConfig.getSilkTouchChance(level);
                return MessageHandler.getMessage("gui.skills.effect.silk-touch", String.valueOf(silkChance));

            case TEMPORAL_FLUX:
                int instantChance = SkillsConfig.getInstantMineChance(level);
                return MessageHandler.getMessage("gui.skills.effect.instant-mine", String.valueOf(instantChance));

            case EFFICIENCY_CORE:
                int fuelChance = SkillsConfig.getNoFuelChance(level);
                return MessageHandler.getMessage("gui.skills.effect.free-op", String.valueOf(fuelChance));

            case EFFICIENCY:
                int effReduce = SkillsConfig.getEfficiencyReduction(level);
                return MessageHandler.getMessage("gui.skills.effect.faster-mining", String.valueOf(effReduce));

            case HEAT_RESISTANCE:
                int heatReduce = SkillsConfig.getHeatResistanceReduction(level);
                return MessageHandler.getMessage("gui.skills.effect.faster-nether", String.valueOf(heatReduce));

            case DRILL_BIT:
                int drillPercent = SkillsConfig.getDrillBitPercent(level);
                return MessageHandler.getMessage("gui.skills.effect.reduce-hardness", String.valueOf(drillPercent));

            case FUEL_EFFICIENCY:
                int fuelPercent = SkillsConfig.getFuelEfficiencyPercent(level);
                return MessageHandler.getMessage("gui.skills.effect.fuel-savings", String.valueOf(fuelPercent));

            case BLOCK_FILTER:
                // No level-dependent number is looked up, so every level of this skill shows the
                // same unlock text.
                return MessageHandler.getMessage("gui.skills.effect.unlock-filter");

            default:
                return MessageHandler.getMessage("gui.skills.effect.unknown");
        }
    }

    /**
     * Builds the same barrier close item as the control panel, with a name and no lore.
     */
    private static ItemStack createCloseButton() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(MessageHandler.getMessage("gui.common.close"));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }
}
