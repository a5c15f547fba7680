/*
 * Loads every plugin setting from config.yml into public static fields that other classes read
 * directly. initialize must run first, because it stores the plugin that reload needs and writes
 * the default file. reload then re-reads the file from disk and overwrites every field in place.
 * Any key missing from the file takes the default given in load, and each load ends with a log
 * line.
 */
package org.welnolio.quarryplugin.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * Settings from config.yml, kept in static fields so every class reads them directly. The file is
 * written to the data folder on first start and read again by reload().
 */
public class Config {
    /**
     * Set only by initialize; reload depends on it already being set.
     */
    private static Plugin plugin;

    // Mining
    public static int tickspeed;
    public static boolean consumefuel;
    public static double hardness;
    public static boolean silktouch;
    public static int maxQuarrySize;

    // Markers and effects
    public static boolean useParticles;
    /**
     * getStringList gives an empty list when particle-types is absent, since this key has no
     * fallback list.
     */
    public static List<String> particleTypes;
    public static boolean showMarkerParticle;
    public static int particleViewDistance;
    public static int beamDurationTicks;

    // Players
    public static boolean pauseOnLeave;
    public static boolean resumeOnJoin;
    public static boolean flagBlockBreakEvent;

    // Performance
    public static boolean dynamicSpeed;
    public static double tpsThreshold;
    public static int slowModeMultiplier;
    public static boolean batchProcessing;
    public static int batchSize;
    public static boolean cacheChests;
    public static int chestCacheTime;
    public static boolean smartChunkLoading;
    public static boolean performanceLogging;

    public static void initialize(Plugin pluginInstance) {
        plugin = pluginInstance;
        // Writes the default config.yml only when the data folder has none.
        plugin.saveDefaultConfig();
        load(plugin.getConfig());
    }

    public static void reload() {
        // reloadConfig drops the cached copy so getConfig returns what is now on disk; without it
        // load would read the old values again.
        plugin.reloadConfig();
        load(plugin.getConfig());
    }

    private static void load(FileConfiguration config) {
        // Each getter's second argument is the value used when the key is missing; for example, no
        // tickspeed key gives 5.
        tickspeed = config.getInt("tickspeed", 5);
        consumefuel = config.getBoolean("consume-fuel", true);
        hardness = config.getDouble("hardness", 1.0);
        silktouch = config.getBoolean("silk-touch", false);
        maxQuarrySize = config.getInt("max-quarry-size", 32);

        useParticles = config.getBoolean("use-particles", true);
        particleTypes = config.getStringList("particle-types");
        showMarkerParticle = config.getBoolean("show-marker-particle", true);
        particleViewDistance = config.getInt("particle-view-distance", 32);
        beamDurationTicks = config.getInt("beam-duration-ticks", 40);

        pauseOnLeave = config.getBoolean("pause-on-leave", true);
        resumeOnJoin = config.getBoolean("resume-on-join", true);
        flagBlockBreakEvent = config.getBoolean("flag-block-break-event", true);

        dynamicSpeed = config.getBoolean("dynamic-speed", true);
        tpsThreshold = config.getDouble("tps-threshold", 18.0);
        slowModeMultiplier = config.getInt("slow-mode-multiplier", 3);
        batchProcessing = config.getBoolean("batch-processing", true);
        batchSize = config.getInt("batch-size", 4);
        cacheChests = config.getBoolean("cache-chests", true);
        chestCacheTime = config.getInt("chest-cache-time", 30);
        smartChunkLoading = config.getBoolean("smart-chunk-loading", true);
        performanceLogging = config.getBoolean("performance-logging", false);

        Logger.Info(" Config loaded: tickspeed " + tickspeed + ", max size " + maxQuarrySize);
    }
}
