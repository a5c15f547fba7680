/*
 * Keeps per-player quarry statistics in a static in-memory map keyed by UUID string and persists
 * them to a YAML file in the plugin's data folder. initialize must run first: it sets the file and
 * config and loads existing records into the cache. The record methods then update only the cache
 * and set a dirty flag. saveIfDirty or saveStats rebuild the whole config from the cache and write
 * it out, clearing the flag only when the write succeeds. All state is static and shared by every
 * caller.
 */
package org.welnolio.quarryplugin.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * Tracks and stores quarry statistics for players
 */
public class QuarryStatsManager {
    
    private static File statsFile;
    /**
     * Set only by initialize; saveStats checks it for null, so saving before initialize logs an
     * error and writes nothing.
     */
    private static FileConfiguration statsConfig;
    private static Plugin plugin;
    
    // Cache for quick access
    private static Map<String, PlayerStats> playerStatsCache = new HashMap<>();
    /**
     * Set by each record call that changes a record and by markDirty; cleared only after a
     * successful save, so a failed write is attempted again on the next saveIfDirty.
     */
    private static boolean dirty = false;

    public static void initialize(Plugin pluginInstance) {
        plugin = pluginInstance;
        statsFile = new File(plugin.getDataFolder(), "quarry-stats.yml");
        
        // If creation fails the error is only logged, and loading continues with whatever
        // loadConfiguration returns for the file.
        if (!statsFile.exists()) {
            try {
                statsFile.createNewFile();
                Logger.Info("Created new quarry-stats.yml file");
            } catch (IOException e) {
                Logger.Error("Could not create quarry-stats.yml file: " + e.getMessage());
            }
        }
        
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
        loadAllStats();
        Logger.Info("QuarryStatsManager initialized with " + playerStatsCache.size() + " player records");
    }

    /**
     * Record a block mined for a player
     */
    public static void recordBlockMined(String playerUUID, String playerName, Material blockType) {
        if (playerUUID == null) return;
        
        // The first event for an unknown UUID creates its record with the given name; for an
        // existing record the name passed here is ignored.
        PlayerStats stats = playerStatsCache.computeIfAbsent(playerUUID, k -> new PlayerStats(playerUUID, playerName));
        stats.recordBlock(blockType);
        dirty = true;
    }

    /**
     * Get player stats
     */
    public static PlayerStats getPlayerStats(String playerUUID) {
        // Returns null for a player with no recorded activity; otherwise returns the live cached
        // object, so changes to it show up in later saves.
        return playerStatsCache.get(playerUUID);
    }

    /**
     * Get top players by blocks mined
     */
    public static List<Map.Entry<String, PlayerStats>> getTopPlayers(int limit) {
        List<Map.Entry<String, PlayerStats>> entries = new ArrayList<>(playerStatsCache.entrySet());
        // Sorts descending by totalBlocksMined; List.sort is stable, so ties keep the map's
        // iteration order.
        entries.sort((a, b) -> Long.compare(b.getValue().totalBlocksMined, a.getValue().totalBlocksMined));
        // A limit above the entry count is clamped, e.g. limit 10 with 3 players returns 3; a
        // negative limit makes subList throw. The result is a view of this fresh copy, not of the
        // cache.
        return entries.subList(0, Math.min(limit, entries.size()));
    }

    /**
     * Mark stats as dirty (needs saving)
     */
    public static void markDirty() {
        dirty = true;
    }
    
    /**
     * Save stats to file only if there are changes
     */
    public static void saveIfDirty() {
        if (!dirty) return;
        saveStats();
    }
    
    /**
     * Save all stats to file
     */
    public static void saveStats() {
        if (statsConfig == null) {
            Logger.Error("Stats config is null, cannot save");
            return;
        }
        
        // Clear the existing config to rebuild it
        for (String key : statsConfig.getKeys(false)) {
            statsConfig.set(key, null);
        }
        
        for (Map.Entry<String, PlayerStats> entry : playerStatsCache.entrySet()) {
            String uuid = entry.getKey();
            PlayerStats stats = entry.getValue();
            
            String base = "players." + uuid + ".";
            statsConfig.set(base + "name", stats.playerName);
            statsConfig.set(base + "total-blocks", stats.totalBlocksMined);
            statsConfig.set(base + "quarries-created", stats.quarriesCreated);
            statsConfig.set(base + "quarries-completed", stats.quarriesCompleted);
            
            if (!stats.blockTypeCount.isEmpty()) {
                for (Map.Entry<Material, Long> blockEntry : stats.blockTypeCount.entrySet()) {
                    // Keys use the enum constant name, e.g. players.<uuid>.blocks.DIAMOND_ORE: 12,
                    // which loadAllStats turns back into a Material with valueOf.
                    statsConfig.set(base + "blocks." + blockEntry.getKey().name(), blockEntry.getValue());
                }
            }
        }
        
        try {
            statsConfig.save(statsFile);
            dirty = false;
        } catch (IOException e) {
            Logger.Error("Could not save quarry-stats.yml: " + e.getMessage());
        }
    }
    
    /**
     * Load all stats from file on initialization
     */
    private static void loadAllStats() {
        // Records are put into the existing cache, so a UUID already present is replaced by the
        // file's version.
        if (!statsConfig.contains("players")) return;
        
        Set<String> playerKeys = statsConfig.getConfigurationSection("players").getKeys(false);
        
        for (String uuid : playerKeys) {
            String base = "players." + uuid + ".";
            // Missing fields fall back to defaults, so a partial entry loads with the name Unknown
            // and zero counts.
            String name = statsConfig.getString(base + "name", "Unknown");
            long totalBlocks = statsConfig.getLong(base + "total-blocks", 0);
            int quarriesCreated = statsConfig.getInt(base + "quarries-created", 0);
            int quarriesCompleted = statsConfig.getInt(base + "quarries-completed", 0);
            
            PlayerStats stats = new PlayerStats(uuid, name);
            // The total is read from the file rather than summed from the block counts, so the two
            // can disagree, for example after unknown materials are skipped below.
            stats.totalBlocksMined = totalBlocks;
            stats.quarriesCreated = quarriesCreated;
            stats.quarriesCompleted = quarriesCompleted;
            
            if (statsConfig.contains(base + "blocks")) {
                Set<String> blockKeys = statsConfig.getConfigurationSection(base + "blocks").getKeys(false);
                for (String blockName : blockKeys) {
                    try {
                        Material material = Material.valueOf(blockName);
                        long count = statsConfig.getLong(base + "blocks." + blockName);
                        stats.blockTypeCount.put(material, count);
                    } catch (IllegalArgumentException e) {
                        Logger.Warn("Unknown material type in stats: " + blockName);
                    }
                }
            }
            
            playerStatsCache.put(uuid, stats);
        }
    }

    /**
     * Record quarry creation for player stats
     */
    public static void recordQuarryCreated(String playerUUID, String playerName) {
        if (playerUUID == null) return;
        
        // Same create-on-first-use rule as recordBlockMined.
        PlayerStats stats = playerStatsCache.computeIfAbsent(playerUUID, k -> new PlayerStats(playerUUID, playerName));
        stats.quarriesCreated++;
        dirty = true;
    }

    /**
     * Record quarry completion for player stats
     */
    public static void recordQuarryCompleted(String playerUUID) {
        if (playerUUID == null) return;
        
        // Unlike the other record methods this never creates a record, so a completion for a
        // player with no stats is ignored and the dirty flag stays unchanged.
        PlayerStats stats = playerStatsCache.get(playerUUID);
        if (stats != null) {
            stats.quarriesCompleted++;
            dirty = true;
        }
    }

    /**
     * Player statistics container
     */
    public static class PlayerStats {
        public String playerUUID;
        public String playerName;
        public long totalBlocksMined = 0;
        public int quarriesCreated = 0;
        public int quarriesCompleted = 0;
        public Map<Material, Long> blockTypeCount = new HashMap<>();
        
        public PlayerStats(String uuid, String name) {
            this.playerUUID = uuid;
            this.playerName = name;
        }

        public void recordBlock(Material blockType) {
            totalBlocksMined++;
            // Increments the per-material count alongside the total, e.g. the first DIAMOND_ORE
            // stores 1 and the next stores 2.
            blockTypeCount.put(blockType, blockTypeCount.getOrDefault(blockType, 0L) + 1);
        }

        public long getBlockCount(Material material) {
            return blockTypeCount.getOrDefault(material, 0L);
        }

        public Material getMostMinedBlock() {
            // Returns null when nothing has been mined; when counts tie, the material returned
            // depends on the map's iteration order.
            return blockTypeCount.entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse(null);
        }
        
        // Total count of valuable ore blocks mined
        public long getValuableBlocksMined() {
            long count = 0;
            Material[] valuableBlocks = {
                Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
                Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
                Material.ANCIENT_DEBRIS,
                Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
                Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
                Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE
            };
            
            // Sums the counts of these eleven materials; any material never mined adds 0 through
            // getBlockCount.
            for (Material material : valuableBlocks) {
                count += getBlockCount(material);
            }
            
            return count;
        }
    }
}
