/*
 * Keeps each player's PlayerSkills in a static map keyed by UUID string and persists that map to
 * player-skills.yml in the plugin data folder. initialize must run before anything else: it sets
 * the file and parsed config, creating the file if absent, then loadAllSkills fills the cache from
 * the "players" section. Callers fetch or lazily create entries through getPlayerSkills and mutate
 * them in place. After markDirty, saveIfDirty or saveAllSkills rebuilds the whole YAML tree from
 * the cache and writes it. The cache is a plain HashMap with no locking.
 */
package org.welnolio.quarryplugin.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.effects.QuarryEffect;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.QuarrySkill;
import org.welnolio.quarryplugin.themes.QuarryTheme;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * ═══════════════════════════════════════════════════════════════
 * PlayerSkillsManager - Skills Data Storage & Management
 * ═══════════════════════════════════════════════════════════════
 *
 * Manages persistent storage of player skill data using player-skills.yml.
 * Handles saving/loading and caching of all player quarry stats.
 *
 * Features:
 * - Save/load player skill data to YAML
 * - Cache frequently accessed player data
 */
public class PlayerSkillsManager {

    /**
     * Set by initialize and null until then; every save writes to this one file.
     */
    private static File skillsFile;
    /**
     * Parsed YAML kept between saves; loadAllSkills and resetPlayerSkills use it without a null
     * check, so initialize must have run first.
     */
    private static FileConfiguration skillsConfig;
    private static Plugin plugin;

    // In-memory cache of player skills
    private static Map<String, PlayerSkills> playerSkillsCache = new HashMap<>();

    // Dirty flag - true if changes need saving
    private static boolean dirty = false;

    // ═══════════════════════════════════════════════════════════
    // INITIALIZATION
    // ═══════════════════════════════════════════════════════════

    public static void initialize(Plugin pluginInstance) {
        plugin = pluginInstance;
        // If the data folder does not exist yet, createNewFile throws IOException, which is only
        // logged, and initialization continues.
        skillsFile = new File(plugin.getDataFolder(), "player-skills.yml");

        // Create file if it doesn't exist
        if (!skillsFile.exists()) {
            try {
                skillsFile.createNewFile();
                Logger.Info("Created new player-skills.yml file");
            } catch (IOException e) {
                Logger.Error("Could not create player-skills.yml file: " + e.getMessage());
            }
        }

        // A freshly created empty file parses to an empty configuration, so loadAllSkills finds no
        // "players" section and the cache starts empty.
        skillsConfig = YamlConfiguration.loadConfiguration(skillsFile);
        loadAllSkills();

        Logger.Info("PlayerSkillsManager initialized with " + playerSkillsCache.size() + " player records");
    }

    // ═══════════════════════════════════════════════════════════
    // PLAYER SKILLS RETRIEVAL
    // ═══════════════════════════════════════════════════════════

    /**
     * Gets skills for a player, creating new entry if doesn't exist.
     * Uses cache for performance.
     */
    public static PlayerSkills getPlayerSkills(String playerUUID) {
        // computeIfAbsent stores the new object, so later calls return the same instance and
        // changes made through it are what the next full save writes; creating an entry does not
        // set the dirty flag.
        return playerSkillsCache.computeIfAbsent(playerUUID, uuid ->
                new PlayerSkills(uuid)  // only created for a player never seen before
        );
    }

    /**
     * Marks data as dirty (needs saving).
     */
    public static void markDirty() {
        // Only raises the flag; nothing reaches disk until saveIfDirty or saveAllSkills runs.
        dirty = true;
    }

    /**
     * Saves skills data if dirty flag is set.
     */
    public static void saveIfDirty() {
        if (!dirty) return;
        // The flag is cleared inside saveAllSkills only after the file write succeeds, so a failed
        // write leaves it set and the next call tries again.
        saveAllSkills();
    }

    // ═══════════════════════════════════════════════════════════
    // SAVING & LOADING
    // ═══════════════════════════════════════════════════════════

    /**
     * Saves all player skills to file.
     */
    public static void saveAllSkills() {
        // Null only before initialize has run.
        if (skillsConfig == null) {
            Logger.Error("Skills config is null, cannot save");
            return;
        }

        // Clear existing data
        for (String key : skillsConfig.getKeys(false)) {
            // Dropping every top-level key means the file ends up holding exactly the cache
            // contents, so players no longer cached disappear from it.
            skillsConfig.set(key, null);
        }

        // Save each player's skills
        for (Map.Entry<String, PlayerSkills> entry : playerSkillsCache.entrySet()) {
            String uuid = entry.getKey();
            PlayerSkills skills = entry.getValue();
            savePlayerSkills(uuid, skills);
        }

        try {
            // On IOException the in-memory config is already rebuilt but the file is unchanged and
            // dirty stays true.
            skillsConfig.save(skillsFile);
            dirty = false;
        } catch (IOException e) {
            Logger.Error("Could not save player-skills.yml: " + e.getMessage());
        }
    }

    /**
     * Saves one player's skills to config.
     */
    private static void savePlayerSkills(String uuid, PlayerSkills skills) {
        // Every field is a dotted path under the player's UUID; for UUID "abc" the points go to
        // "players.abc.available-points".
        String base = "players." + uuid + ".";

        // Save skill points and stats
        skillsConfig.set(base + "available-points", skills.getAvailableSkillPoints());
        skillsConfig.set(base + "total-blocks-mined", skills.getTotalBlocksMined());

        // Save skill levels (only save non-zero)
        for (Map.Entry<QuarrySkill, Integer> entry : skills.getSkillLevels().entrySet()) {
            QuarrySkill skill = entry.getKey();
            int level = entry.getValue();
            // Levels of 0 are not written, and because the tree was cleared first, a skill lowered
            // to 0 vanishes from the file and is absent from the loaded map next time.
            if (level > 0) {
                // The loader maps this key back by upper-casing it and turning hyphens into
                // underscores before valueOf, so "some-skill" must correspond to a constant
                // SOME_SKILL or it is skipped with a warning.
                skillsConfig.set(base + "skills." + skill.getConfigKey(), level);
            }
        }

        // ==================== THEME DATA ====================
        
        // Save current selected theme
        skillsConfig.set(base + "selected-theme", skills.getSelectedTheme().name());

        // Save unlocked themes
        List<String> unlockedThemeNames = new ArrayList<>();
        for (QuarryTheme theme : skills.getUnlockedThemes()) {
            unlockedThemeNames.add(theme.name());
        }
        skillsConfig.set(base + "unlocked-themes", unlockedThemeNames);

        // ==================== EFFECT DATA ====================
        
        // Save current selected effect
        skillsConfig.set(base + "selected-effect", skills.getSelectedEffect().name());

        // Save unlocked effects
        List<String> unlockedEffectNames = new ArrayList<>();
        for (QuarryEffect effect : skills.getUnlockedEffects()) {
            unlockedEffectNames.add(effect.name());
        }
        skillsConfig.set(base + "unlocked-effects", unlockedEffectNames);

        // ==================== FILTER DATA ====================
        
        // Save purchased filters
        List<String> purchasedFilterNames = new ArrayList<>();
        for (Material mat : skills.getPurchasedFilters()) {
            purchasedFilterNames.add(mat.name());
        }
        // Filter data sits under a nested "filter" subsection, e.g.
        // "players.abc.filter.purchased".
        skillsConfig.set(base + "filter.purchased", purchasedFilterNames);

        // Save enabled filters
        List<String> enabledFilterNames = new ArrayList<>();
        for (Material mat : skills.getEnabledFilters()) {
            enabledFilterNames.add(mat.name());
        }
        skillsConfig.set(base + "filter.enabled", enabledFilterNames);

        // Save filtered storage amounts
        Map<String, Integer> filteredStorageMap = new HashMap<>();
        for (Map.Entry<Material, Integer> entry : skills.getFilteredStorage().entrySet()) {
            filteredStorageMap.put(entry.getKey().name(), entry.getValue());
        }
        // Keys are material names; once written as YAML and reloaded, this map appears as a
        // section, which is why the loader reads it with getConfigurationSection.
        skillsConfig.set(base + "filter.storage", filteredStorageMap);

        // Save filter storage capacity
        skillsConfig.set(base + "filter.capacity", skills.getFilterStorageCapacity());
    }

    /**
     * Loads all player skills from file.
     */
    private static void loadAllSkills() {
        // No saved players leaves the cache untouched.
        if (!skillsConfig.contains("players")) return;

        ConfigurationSection playersSection = skillsConfig.getConfigurationSection("players");
        if (playersSection == null) return;

        Set<String> playerKeys = playersSection.getKeys(false);

        for (String uuid : playerKeys) {
            // Same path prefix as savePlayerSkills builds, so the two methods must change
            // together.
            String base = "players." + uuid + ".";

            // Load basic stats
            int availablePoints = skillsConfig.getInt(base + "available-points", 0);
            // Missing stats default to 0.
            long totalBlocksMined = skillsConfig.getLong(base + "total-blocks-mined", 0);

            // Load skill levels
            Map<QuarrySkill, Integer> skillLevels = new EnumMap<>(QuarrySkill.class);

            ConfigurationSection skillsSection = skillsConfig.getConfigurationSection(base + "skills");
            if (skillsSection != null) {
                for (String skillKey : skillsSection.getKeys(false)) {
                    try {
                        // Normalises the stored key to constant form, e.g. "some-skill" becomes
                        // SOME_SKILL; an unknown name throws and only that skill is skipped.
                        QuarrySkill skill = QuarrySkill.valueOf(skillKey.toUpperCase().replace("-", "_"));
                        // No default is given, so a non-numeric value reads as 0.
                        int level = skillsConfig.getInt(base + "skills." + skillKey);
                        skillLevels.put(skill, level);
                    } catch (IllegalArgumentException e) {
                        Logger.Warn("Unknown skill in config: " + skillKey);
                    }
                }
            }

            // ==================== THEME DATA ====================
            
            // Load selected theme
            QuarryTheme selectedTheme = QuarryTheme.ORANGE;
            String selectedThemeName = skillsConfig.getString(base + "selected-theme");
            if (selectedThemeName != null) {
                try {
                    selectedTheme = QuarryTheme.valueOf(selectedThemeName);
                } catch (IllegalArgumentException e) {
                    Logger.Warn("Unknown theme in config: " + selectedThemeName + ", using ORANGE");
                }
            }

            // Load unlocked themes
            Set<QuarryTheme> unlockedThemes = EnumSet.of(QuarryTheme.ORANGE);
            List<String> unlockedThemeNames = skillsConfig.getStringList(base + "unlocked-themes");
            for (String themeName : unlockedThemeNames) {
                try {
                    unlockedThemes.add(QuarryTheme.valueOf(themeName));
                } catch (IllegalArgumentException e) {
                    Logger.Warn("Unknown theme in config: " + themeName);
                }
            }

            // ==================== EFFECT DATA ====================
            
            // Load selected effect
            QuarryEffect selectedEffect = QuarryEffect.NONE;
            String selectedEffectName = skillsConfig.getString(base + "selected-effect");
            if (selectedEffectName != null) {
                try {
                    selectedEffect = QuarryEffect.valueOf(selectedEffectName);
                } catch (IllegalArgumentException e) {
                    Logger.Warn("Unknown effect in config: " + selectedEffectName + ", using NONE");
                }
            }

            // Load unlocked effects
            Set<QuarryEffect> unlockedEffects = EnumSet.of(QuarryEffect.NONE);
            List<String> unlockedEffectNames = skillsConfig.getStringList(base + "unlocked-effects");
            for (String effectName : unlockedEffectNames) {
                try {
                    unlockedEffects.add(QuarryEffect.valueOf(effectName));
                } catch (IllegalArgumentException e) {
                    Logger.Warn("Unknown effect in config: " + effectName);
                }
            }

            // ==================== FILTER DATA ====================
            
            // Load purchased filters
            Set<Material> purchasedFilters = new HashSet<>();
            List<String> purchasedFilterNames = skillsConfig.getStringList(base + "filter.purchased");
            for (String matName : purchasedFilterNames) {
                try {
                    // Material.valueOf needs the exact constant name; unrecognised entries are
                    // dropped with a warning and the rest still load.
                    purchasedFilters.add(Material.valueOf(matName));
                } catch (IllegalArgumentException e) {
                    Logger.Warn("Unknown material in filter purchased: " + matName);
                }
            }

            // Load enabled filters
            Set<Material> enabledFilters = new HashSet<>();
            List<String> enabledFilterNames = skillsConfig.getStringList(base + "filter.enabled");
            for (String matName : enabledFilterNames) {
                try {
                    enabledFilters.add(Material.valueOf(matName));
                } catch (IllegalArgumentException e) {
                    Logger.Warn("Unknown material in filter enabled: " + matName);
                }
            }

            // Load filtered storage
            Map<Material, Integer> filteredStorage = new HashMap<>();
            ConfigurationSection filterStorageSection = skillsConfig.getConfigurationSection(base + "filter.storage");
            if (filterStorageSection != null) {
                for (String matName : filterStorageSection.getKeys(false)) {
                    try {
                        Material mat = Material.valueOf(matName);
                        // Read relative to the storage section, so matName alone is the path; a
                        // non-numeric value reads as 0.
                        int count = filterStorageSection.getInt(matName);
                        filteredStorage.put(mat, count);
                    } catch (IllegalArgumentException e) {
                        Logger.Warn("Unknown material in filter storage: " + matName);
                    }
                }
            }

            // Load filter capacity
            int filterCapacity = skillsConfig.getInt(base + "filter.capacity", 64);

            // Create PlayerSkills object with all data
            PlayerSkills playerSkills = new PlayerSkills(
                    uuid, skillLevels, availablePoints, totalBlocksMined, 
                    selectedTheme, unlockedThemes,
                    purchasedFilters, enabledFilters, filteredStorage, filterCapacity,
                    selectedEffect, unlockedEffects
            );
            // Each UUID appears once as a YAML key, so put never overwrites another loaded player.
            playerSkillsCache.put(uuid, playerSkills);
        }

        Logger.Info("Loaded skills for " + playerSkillsCache.size() + " players");
    }

    // ═══════════════════════════════════════════════════════════
    // UTILITY METHODS
    // ═══════════════════════════════════════════════════════════

    /**
     * Gets all player skills.
     */
    public static List<Map.Entry<String, PlayerSkills>> getAllPlayers() {
        // The list is a snapshot, so players added or removed later don't change it, but the
        // PlayerSkills values are the live cached objects.
        return new ArrayList<>(playerSkillsCache.entrySet());
    }

    /**
     * Removes a player's skill data.
     */
    public static void resetPlayerSkills(String playerUUID) {
        // Removing from the cache first is what keeps the player out of the file, since
        // saveAllSkills rebuilds the file from the cache; a later getPlayerSkills for this UUID
        // creates a fresh entry.
        playerSkillsCache.remove(playerUUID);
        String base = "players." + playerUUID;
        skillsConfig.set(base, null);
        // Writes at once, whatever the dirty flag says.
        saveAllSkills();
        Logger.Info("Reset skills for player: " + playerUUID);
    }
}
