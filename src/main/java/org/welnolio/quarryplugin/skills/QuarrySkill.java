/*
 * Defines every quarry skill as a fixed constant with its display name, description, icon name,
 * menu category and level cap, all set once in the constructor and read back through getters.
 * getConfigKey turns a constant's name into a configuration key. The nested SkillCategory enum
 * groups skills and carries the color prefix and label used for each group. Nothing here changes
 * after class loading, so every value read is the one declared below.
 */
package org.welnolio.quarryplugin.skills;

/**
 * Enum representing all available quarry skills across 5 categories
 */
public enum QuarrySkill {
    // === SIZE CATEGORY ===
    EXCAVATION_MASTERY(
            "Excavation Mastery",
            "Expand your quarry's mining area",
            "EMERALD_BLOCK",
            SkillCategory.SIZE,
            4),

    // === FORTUNE CATEGORY ===
    CRYSTAL_RESONANCE(
            "Crystal Resonance",
            "Chance to multiply ore drops with Fortune",
            "DIAMOND_PICKAXE",
            SkillCategory.FORTUNE,
            20),

    // === SILK TOUCH CATEGORY ===
    PRISTINE_TOUCH(
            "Pristine Touch",
            "Chance to mine blocks intact with Silk Touch",
            "ENDER_PEARL",
            SkillCategory.SILK_TOUCH,
            20),

    // === SPEED CATEGORY ===
    TEMPORAL_FLUX(
            "Temporal Flux",
            "Chance to mine blocks instantly",
            "CLOCK",
            SkillCategory.SPEED,
            20),
    /**
     * Entries from here through HEAT_RESISTANCE have no category banner above them; each one's
     * group comes only from its SkillCategory argument, so FUEL_EFFICIENCY and EFFICIENCY_CORE
     * fall in UTILITY while DRILL_BIT, EFFICIENCY and HEAT_RESISTANCE fall in SPEED.
     */
    FUEL_EFFICIENCY(
            "Fuel Efficiency",
            "Reduce fuel consumption per block mined",
            "COAL",
            SkillCategory.UTILITY,
            5),
    DRILL_BIT(
            "Drill Bit",
            "Reduce mining time penalty for hard blocks",
            "IRON_PICKAXE",
            SkillCategory.SPEED,
            5),
    EFFICIENCY_CORE(
            "Efficiency Core",
            "Chance to save fuel consumption",
            "BEACON",
            SkillCategory.UTILITY,
            20),
    /**
     * Shares the DIAMOND_PICKAXE icon name with CRYSTAL_RESONANCE, so an icon does not identify a
     * skill on its own.
     */
    EFFICIENCY(
            "Efficiency",
            "Reduce mining time for all blocks",
            "DIAMOND_PICKAXE",
            SkillCategory.SPEED,
            20),
    HEAT_RESISTANCE(
            "Heat Resistance",
            "Mine faster in the Nether",
            "FIRE_CHARGE",
            SkillCategory.SPEED,
            20),

    // === UTILITY CATEGORY ===
    BLOCK_FILTER(
            "Block Filter",
            "Filter and store specific blocks separately",
            "HOPPER",
            SkillCategory.UTILITY,
            1), // Level 1 = Unlocked

    AUTOMATION_CORE(
            "Automation Core",
            "Quarries auto-resume when you join the server",
            "COMPARATOR",
            SkillCategory.UTILITY,
            1); // Level 1 = Unlocked

    private final String displayName;
    private final String description;
    /**
     * Kept as a plain name string; nothing in this enum checks it against an actual material, so a
     * typo only surfaces wherever it is later resolved.
     */
    private final String iconMaterial;
    private final SkillCategory category;
    private final int maxLevel;

    QuarrySkill(String displayName, String description, String iconMaterial,
            SkillCategory category, int maxLevel) {
        this.displayName = displayName;
        this.description = description;
        this.iconMaterial = iconMaterial;
        this.category = category;
        this.maxLevel = maxLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconMaterial() {
        return iconMaterial;
    }

    public SkillCategory getCategory() {
        return category;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Get the config key for this skill (lowercase with dashes)
     */
    public String getConfigKey() {
        // FUEL_EFFICIENCY becomes fuel-efficiency. toLowerCase without a locale follows the JVM
        // default locale.
        return name().toLowerCase().replace("_", "-");
    }

    /**
     * Skill categories for menu organization and color coding
     */
    public enum SkillCategory {
        /**
         * Each colorCode is a section sign followed by one format character, the legacy Minecraft
         * text color prefix, meant to be placed before the text it colors.
         */
        SIZE("§a", "Size"), // Green
        FORTUNE("§b", "Fortune"), // Aqua
        SILK_TOUCH("§d", "Silk Touch"), // Purple
        SPEED("§e", "Speed"), // Yellow
        UTILITY("§6", "Utility"); // Gold

        private final String colorCode;
        private final String displayName;

        SkillCategory(String colorCode, String displayName) {
            this.colorCode = colorCode;
            this.displayName = displayName;
        }

        public String getColorCode() {
            return colorCode;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
