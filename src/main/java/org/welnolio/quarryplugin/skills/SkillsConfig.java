/*
 * Loads quarryskills.yml from the plugin data folder, copying the bundled default the first time,
 * and answers skill, level and effect lookups from it through static methods. initialize must run
 * first: it sets the shared config object and copies five top-level settings into static fields,
 * which the simple getters then return. The other lookups build a dotted path such as
 * skills.<key>.levels.<n>.<field> and read the live configuration on each call, returning a fixed
 * default when the key is absent. getInterpolatedValue fills gaps between defined levels by linear
 * interpolation.
 */
package org.welnolio.quarryplugin.skills;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.effects.QuarryEffect;
import org.welnolio.quarryplugin.utils.Logger;

public class SkillsConfig {
    /**
     * Null until initialize runs, so any per-skill or effect lookup made earlier throws
     * NullPointerException.
     */
    private static FileConfiguration config;
    /**
     * These initial values only hold until loadConfig overwrites them from the file.
     */
    private static boolean enabled = true;
    private static int defaultSize = 10;
    private static int blocksPerSkillPoint = 500;

    // Hardness multipliers
    private static double baseHardnessMultiplier = 10.0;
    private static double netherHardnessMultiplier = 100.0;


    public static void initialize(Plugin plugin) {
        File configFile = new File(plugin.getDataFolder(), "quarryskills.yml");
        if (!configFile.exists()) {
            // The false flag keeps an existing file from being overwritten by the copy bundled in
            // the plugin jar.
            plugin.saveResource("quarryskills.yml", false);
            Logger.Info("Created default quarryskills.yml");
        }
        config = YamlConfiguration.loadConfiguration(configFile);
        // Only these top-level values are cached; per-level values are read from config on every
        // call, so they reflect whatever config holds at that moment.
        loadConfig();
    }

    private static void loadConfig() {
        enabled = config.getBoolean("enabled", true);
        defaultSize = config.getInt("default-size", 10);
        blocksPerSkillPoint = config.getInt("blocks-per-skill-point", 500);
        baseHardnessMultiplier = config.getDouble("base-hardness-multiplier", 10.0);
        netherHardnessMultiplier = config.getDouble("nether-hardness-multiplier", 100.0);

        Logger.Info("QuarrySkills Config Loaded:");
        Logger.Info("  - System Enabled: " + enabled);
        Logger.Info("  - Default Size: " + defaultSize + "x" + defaultSize);
        Logger.Info("  - Blocks per Skill Point: " + blocksPerSkillPoint);
        Logger.Info("  - Base Hardness Multiplier: " + baseHardnessMultiplier + "x");
        Logger.Info("  - Nether Hardness Multiplier: " + netherHardnessMultiplier + "x");
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getDefaultSize() {
        return defaultSize;
    }

    public static int getBlocksPerSkillPoint() {
        return blocksPerSkillPoint;
    }

    public static boolean isSkillEnabled(QuarrySkill skill) {
        String path = "skills." + skill.getConfigKey() + ".enabled";
        // A skill with no enabled key counts as enabled.
        return config.getBoolean(path, true);
    }

    public static int getSkillMaxLevel(QuarrySkill skill) {
        String path = "skills." + skill.getConfigKey() + ".max-level";
        // Without a max-level key, the skill's own getMaxLevel value is used.
        return config.getInt(path, skill.getMaxLevel());
    }

    public static int getSkillPointCost(QuarrySkill skill, int level) {
        String path = "skills." + skill.getConfigKey() + ".levels." + level + ".skill-points";
        // A level with no skill-points entry costs one point.
        return config.getInt(path, 1);
    }

    public static Map<Material, Integer> getMaterialCosts(QuarrySkill skill, int level) {
        Map<Material, Integer> costs = new HashMap<>();
        String path = "skills." + skill.getConfigKey() + ".levels." + level + ".materials";
        ConfigurationSection materialsSection = config.getConfigurationSection(path);

        if (materialsSection != null) {
            // Keys must match Material constant names exactly, since valueOf is case-sensitive;
            // unknown names are logged and skipped rather than failing the whole map.
            for (String materialName : materialsSection.getKeys(false)) {
                try {
                    Material material = Material.valueOf(materialName);
                    int amount = materialsSection.getInt(materialName);
                    costs.put(material, amount);
                } catch (IllegalArgumentException e) {
                    Logger.Warn("Invalid material in config: " + materialName);
                }
            }
        }
        // Empty when the level has no materials section.
        return costs;
    }

    public static double getMoneyCost(QuarrySkill skill, int level) {
        String path = "skills." + skill.getConfigKey() + ".levels." + level + ".money";
        return config.getDouble(path, 0.0);
    }

    public static int getSizeForLevel(int level) {
        String path = "skills.excavation-mastery.levels." + level + ".size";
        // With no size key, level 2 gives 10 + 2 * 5 = 20.
        return config.getInt(path, 10 + (level * 5)); // Fallback calculation
    }

    public static int[] getFortuneChances(int level) {
        String basePath = "skills.crystal-resonance.levels." + level;
        int fortune1 = config.getInt(basePath + ".fortune-1-chance", 0);
        int fortune2 = config.getInt(basePath + ".fortune-2-chance", 0);
        int fortune3 = config.getInt(basePath + ".fortune-3-chance", 0);
        // Index 0, 1 and 2 hold the chances for fortune 1, 2 and 3, each 0 when missing.
        return new int[]{fortune1, fortune2, fortune3};
    }

    public static int getSilkTouchChance(int level) {
        String path = "skills.pristine-touch.levels." + level + ".silk-touch-chance";
        return config.getInt(path, 0);
    }

    public static int getInstantMineChance(int level) {
        String path = "skills.temporal-flux.levels." + level + ".instant-mine-chance";
        return config.getInt(path, 0);
    }

    public static int getNoFuelChance(int level) {
        String path = "skills.efficiency-core.levels." + level + ".no-fuel-chance";
        return config.getInt(path, 0);
    }

    public static int getInterpolatedValue(QuarrySkill skill, int level, String valueKey) {
        ConfigurationSection levelsSection = config.getConfigurationSection("skills." + skill.getConfigKey() + ".levels");
        if (levelsSection == null) return 0;

        // Find the closest defined levels
        int lowerLevel = 0;
        int upperLevel = 0;

        // Afterwards lowerLevel is the greatest defined key not above level (0 if none), and
        // upperLevel the smallest key above it (0 meaning none); each key goes through
        // Integer.parseInt, so a non-numeric level key throws NumberFormatException.
        for (String key : levelsSection.getKeys(false)) {
            int definedLevel = Integer.parseInt(key);
            if (definedLevel <= level && definedLevel > lowerLevel) {
                lowerLevel = definedLevel;
            }
            if (definedLevel > level && (upperLevel == 0 || definedLevel < upperLevel)) {
                upperLevel = definedLevel;
            }
        }

        // If no interpolation needed
        if (lowerLevel == level) {
            // An exact match is read directly, with no interpolation.
            return config.getInt("skills." + skill.getConfigKey() + ".levels." + level + "." + valueKey, 0);
        }
        // Above the highest defined level, the value of that highest level is held.
        if (upperLevel == 0) {
            return config.getInt("skills." + skill.getConfigKey() + ".levels." + lowerLevel + "." + valueKey, 0);
        }

        // Linear interpolation
        int lowerValue = config.getInt("skills." + skill.getConfigKey() + ".levels." + lowerLevel + "." + valueKey, 0);
        int upperValue = config.getInt("skills." + skill.getConfigKey() + ".levels." + upperLevel + "." + valueKey, 0);

        // Levels 1 and 5 holding 10 and 30, asked for level 3: ratio 2 / 4 = 0.5, giving 10 + 20 *
        // 0.5 = 20. Below the lowest defined level, lowerLevel stays 0 and its value defaults to
        // 0, so level 3 under a first key 5 with 30 gives 0 + 30 * 0.6 = 18.
        double ratio = (double)(level - lowerLevel) / (upperLevel - lowerLevel);
        // The int cast truncates toward zero, so 12.9 becomes 12.
        return (int)(lowerValue + (upperValue - lowerValue) * ratio);
    }

    public static double getBaseHardnessMultiplier() {
        return baseHardnessMultiplier;
    }

    public static double getNetherHardnessMultiplier() {
        return netherHardnessMultiplier;
    }

    public static int getEfficiencyReduction(int level) {
        String path = "skills.efficiency.levels." + level + ".efficiency-percent";
        return config.getInt(path, 0);
    }

    public static int getHeatResistanceReduction(int level) {
        String path = "skills.heat-resistance.levels." + level + ".heat-resistance-percent";
        return config.getInt(path, 0);
    }

    // ============================================
    // MODULE EFFECT CONFIG METHODS
    // ============================================

    public static double getEffectCost(QuarryEffect effect) {
        // Keyed by effect.name() as it stands, falling back to the effect's own default cost.
        String path = "effects." + effect.name() + ".cost";
        return config.getDouble(path, effect.getDefaultCost());
    }

    public static boolean isEffectEnabled(QuarryEffect effect) {
        String path = "effects." + effect.name() + ".enabled";
        return config.getBoolean(path, true);
    }

    public static double getFilterMoneyCost() {
        // Money per filtered block, 1000.0 unless configured.
        return config.getDouble("skills.block-filter.cost-per-block", 1000.0);
    }

    public static int getDrillBitPercent(int level) {
        String path = "skills.drill-bit.levels." + level + ".drill-bit-percent";
        return config.getInt(path, 0);
    }

    public static int getFuelEfficiencyPercent(int level) {
        String path = "skills.fuel-efficiency.levels." + level + ".fuel-efficiency-percent";
        return config.getInt(path, 0);
    }

    public static int getFilterItemCost() {
        // Items per filtered block, 10 unless configured.
        return config.getInt("skills.block-filter.items-per-block", 10);
    }
}
