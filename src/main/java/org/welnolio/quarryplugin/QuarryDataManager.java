/*
 * Persists quarry state to and from a YAML file named quarries.yml in the plugin's data folder.
 * initialize must run first: it creates the file if absent and loads it into the shared static
 * dataConfig. saveQuarries and loadQuarries then both work on that same in-memory configuration,
 * and only saveQuarries writes it back to disk. Each quarry is stored under its own top-level
 * section, and QuarryData is the plain holder passed both ways.
 */
package org.welnolio.quarryplugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.utils.Logger;

public class QuarryDataManager {
    
    /**
     * Target of every save; set only by initialize.
     */
    private static File dataFile;
    /**
     * Shared in-memory copy of the file; while it is null, saveQuarries does nothing and
     * loadQuarries returns an empty list.
     */
    private static FileConfiguration dataConfig;
    
    public static void initialize(Plugin plugin) {
        // The file name is fixed, so a save always overwrites the same file.
        dataFile = new File(plugin.getDataFolder(), "quarries.yml");
        
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
                Logger.Info("Created new quarries.yml file");
            } catch (IOException e) {
                Logger.Error("Could not create quarries.yml file: " + e.getMessage());
            }
        }
        
        // Loaded even if creating the file failed, so dataConfig is not null after this method
        // returns.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        Logger.Info("QuarryDataManager initialized");
    }
    
    public static void saveQuarries(List<QuarryData> quarries) {
        if (dataConfig == null) {
            Logger.Error("DataConfig is null, cannot save quarries");
            return;
        }
        
        // Clear existing data
        for (String key : dataConfig.getKeys(false)) {
            // Setting a top-level key to null removes its section. Without this, a save of fewer
            // quarries than before would leave stale entries: for example, going from 3 quarries
            // to 2 would keep quarry-2 on disk and reload it.
            dataConfig.set(key, null);
        }
        
        // Save new data
        for (int i = 0; i < quarries.size(); i++) {
            QuarryData qd = quarries.get(i);
            // Keys come from list order, so a quarry's section name can change between saves; for
            // example, removing the first of two quarries makes the former quarry-1 become
            // quarry-0.
            String base = "quarry-" + i + ".";
            
            // Furnace location
            dataConfig.set(base + "furnace.world", qd.furnaceLocation.getWorld().getName());
            // Only block coordinates are written, so fractional parts, yaw and pitch are not kept.
            dataConfig.set(base + "furnace.x", qd.furnaceLocation.getBlockX());
            dataConfig.set(base + "furnace.y", qd.furnaceLocation.getBlockY());
            dataConfig.set(base + "furnace.z", qd.furnaceLocation.getBlockZ());
            
            // Mining origin
            dataConfig.set(base + "origin.world", qd.miningOrigin.getWorld().getName());
            dataConfig.set(base + "origin.x", qd.miningOrigin.getBlockX());
            dataConfig.set(base + "origin.y", qd.miningOrigin.getBlockY());
            dataConfig.set(base + "origin.z", qd.miningOrigin.getBlockZ());
            
            // Size
            dataConfig.set(base + "size.x", qd.sizeX);
            dataConfig.set(base + "size.z", qd.sizeZ);
            
            // Current position
            dataConfig.set(base + "position.x", qd.posX);
            dataConfig.set(base + "position.y", qd.posY);
            dataConfig.set(base + "position.z", qd.posZ);
            
            // Last position
            if (qd.lastPosition != null) {
                // The lastpos section is written only when a last position exists; on load, its
                // absence gives a null lastPosition.
                dataConfig.set(base + "lastpos.world", qd.lastPosition.getWorld().getName());
                dataConfig.set(base + "lastpos.x", qd.lastPosition.getBlockX());
                dataConfig.set(base + "lastpos.y", qd.lastPosition.getBlockY());
                dataConfig.set(base + "lastpos.z", qd.lastPosition.getBlockZ());
            }
            
            // Player information
            if (qd.playerUUID != null) {
                dataConfig.set(base + "player.uuid", qd.playerUUID);
            }
            if (qd.playerName != null) {
                dataConfig.set(base + "player.name", qd.playerName);
            }
            
            // Paused status and fuel
            dataConfig.set(base + "paused", qd.paused);
            // Fuel is stored as a tick count under the key "fuel", which loadQuarries reads back
            // with a default of 0.
            dataConfig.set(base + "fuel", qd.fuelTicks);
        }
        
        try {
            // Until this call succeeds, the cleared and rewritten data exists only in memory; an
            // IOException is only logged, so the caller is not told the save failed.
            dataConfig.save(dataFile);
            Logger.Info("Saved " + quarries.size() + " quarries to file");
        } catch (IOException e) {
            Logger.Error("Could not save quarries.yml: " + e.getMessage());
        }
    }
    
    public static List<QuarryData> loadQuarries() {
        // Quarries that fail to load are left out of this list rather than failing the whole load.
        List<QuarryData> quarries = new ArrayList<>();
        
        if (dataConfig == null) {
            Logger.Error("DataConfig is null, cannot load quarries");
            return quarries;
        }
        
        Set<String> keys = dataConfig.getKeys(false);
        Logger.Info("Found " + keys.size() + " quarries to load");
        
        // Every top-level key is treated as a quarry section, whatever its name.
        for (String key : keys) {
            try {
                String base = key + ".";
                
                // Load furnace location
                World furnaceWorld = Bukkit.getWorld(dataConfig.getString(base + "furnace.world"));
                // A missing furnace or origin world skips just this quarry, for example one in a
                // world that is not loaded.
                if (furnaceWorld == null) {
                    Logger.Error("World not found for quarry " + key);
                    continue;
                }
                Location furnaceLocation = new Location(furnaceWorld,
                    dataConfig.getInt(base + "furnace.x"),
                    dataConfig.getInt(base + "furnace.y"),
                    dataConfig.getInt(base + "furnace.z"));
                
                // Load mining origin
                World originWorld = Bukkit.getWorld(dataConfig.getString(base + "origin.world"));
                if (originWorld == null) {
                    Logger.Error("World not found for quarry origin " + key);
                    continue;
                }
                Location miningOrigin = new Location(originWorld,
                    dataConfig.getInt(base + "origin.x"),
                    dataConfig.getInt(base + "origin.y"),
                    dataConfig.getInt(base + "origin.z"));
                
                // Load size
                int sizeX = dataConfig.getInt(base + "size.x");
                int sizeZ = dataConfig.getInt(base + "size.z");
                
                // Load current position
                int posX = dataConfig.getInt(base + "position.x");
                int posY = dataConfig.getInt(base + "position.y");
                int posZ = dataConfig.getInt(base + "position.z");
                
                // Load last position
                Location lastPosition = null;
                // A last position whose world is missing is dropped (left null) rather than
                // skipping the whole quarry.
                if (dataConfig.contains(base + "lastpos.world")) {
                    World lastWorld = Bukkit.getWorld(dataConfig.getString(base + "lastpos.world"));
                    if (lastWorld != null) {
                        lastPosition = new Location(lastWorld,
                            dataConfig.getInt(base + "lastpos.x"),
                            dataConfig.getInt(base + "lastpos.y"),
                            dataConfig.getInt(base + "lastpos.z"));
                    }
                }
                
                // Load player information
                String playerUUID = dataConfig.getString(base + "player.uuid", null);
                String playerName = dataConfig.getString(base + "player.name", "Unknown");
                
                // Load paused status and fuel
                boolean paused = dataConfig.getBoolean(base + "paused", false);
                int fuelTicks = dataConfig.getInt(base + "fuel", 0);
                
                QuarryData qd = new QuarryData(furnaceLocation, miningOrigin, sizeX, sizeZ, 
                    posX, posY, posZ, lastPosition, playerUUID, playerName, paused, fuelTicks);
                quarries.add(qd);
                
                String pausedStatus = paused ? " [PAUSED]" : "";
                Logger.Info("Loaded quarry at " + furnaceLocation.toString() + 
                    " (Owner: " + playerName + ")" + pausedStatus);
                
            } catch (Exception e) {
                Logger.Error("Error loading quarry " + key + ": " + e.getMessage());
            }
        }
        
        return quarries;
    }
    
    /**
     * Mutable holder whose public fields are read and written directly; locations may hold
     * fractional values in memory, but only block coordinates survive a save and load.
     */
    public static class QuarryData {
        public Location furnaceLocation;
        public Location miningOrigin;
        public int sizeX, sizeZ;
        public int posX, posY, posZ;
        public Location lastPosition;
        public String playerUUID;
        public String playerName;
        public boolean paused;
        public int fuelTicks;
        
        public QuarryData(Location furnaceLocation, Location miningOrigin, int sizeX, int sizeZ,
                         int posX, int posY, int posZ, Location lastPosition, 
                         String playerUUID, String playerName, boolean paused, int fuelTicks) {
            this.furnaceLocation = furnaceLocation;
            this.miningOrigin = miningOrigin;
            this.sizeX = sizeX;
            this.sizeZ = sizeZ;
            this.posX = posX;
            this.posY = posY;
            this.posZ = posZ;
            this.lastPosition = lastPosition;
            this.playerUUID = playerUUID;
            this.playerName = playerName;
            this.paused = paused;
            this.fuelTicks = fuelTicks;
        }
    }
}
