/*
 * Plugin entry point that wires up every subsystem when the server enables the plugin and persists
 * state when it disables it. onEnable first publishes the static instance. It then initializes the
 * config, messages, skills, stats, quarry and laser subsystems and the economy hook, registers the
 * event listeners and the two commands, installs recipes and starts the quarry task. onDisable
 * shuts down the quarry manager and then saves skills and stats.
 */
package org.welnolio.quarryplugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.welnolio.quarryplugin.commands.QuarryAdminCommand;
import org.welnolio.quarryplugin.commands.QuarryCommand;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.config.Recipe;
import org.welnolio.quarryplugin.core.QuarryLaser;
import org.welnolio.quarryplugin.core.QuarryTask;
import org.welnolio.quarryplugin.economy.VaultHook;
import org.bstats.bukkit.Metrics;
import org.welnolio.quarryplugin.listeners.EffectsShopListener;
import org.welnolio.quarryplugin.listeners.FilterSelectionListener;
import org.welnolio.quarryplugin.listeners.FilteredStorageListener;
import org.welnolio.quarryplugin.listeners.FuelDepositListener;
import org.welnolio.quarryplugin.listeners.QuarryBlockListener;
import org.welnolio.quarryplugin.listeners.QuarryControlListener;
import org.welnolio.quarryplugin.listeners.QuarryHoverListener;
import org.welnolio.quarryplugin.listeners.QuarryInteractListener;
import org.welnolio.quarryplugin.listeners.QuarryPlayerListener;
import org.welnolio.quarryplugin.listeners.SkillTreeListener;
import org.welnolio.quarryplugin.listeners.ThemeShopListener;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryManager;
import org.welnolio.quarryplugin.managers.QuarryStatsManager;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.utils.MessageHandler;

public final class QuarryPlugin extends JavaPlugin {
    /**
     * Set in onEnable and never cleared, so getInstance returns null before the plugin is enabled.
     */
    private static QuarryPlugin instance;
    
    public static QuarryPlugin getInstance() {
        return instance;
    }
    
    @Override
    public void onEnable() {
        // Assigned before any initialization, so subsystems that call getInstance while starting
        // already get this plugin.
        instance = this;
        
        Config.initialize(this);
        MessageHandler.init(this);
        SkillsConfig.initialize(this);
        PlayerSkillsManager.initialize(this);
        QuarryStatsManager.initialize(this);
        QuarryManager.initialize(this);
        QuarryLaser.initialize(this);
        VaultHook.setupEconomy(this);
        
        int pluginId = 28527; // bStats plugin ID
        new Metrics(this, pluginId);

        // Listeners are registered only after the managers above are initialized.
        getServer().getPluginManager().registerEvents(new QuarryInteractListener(), this);
        getServer().getPluginManager().registerEvents(new QuarryBlockListener(), this);
        getServer().getPluginManager().registerEvents(new QuarryPlayerListener(), this);
        getServer().getPluginManager().registerEvents(new SkillTreeListener(), this);
        getServer().getPluginManager().registerEvents(new ThemeShopListener(), this);
        getServer().getPluginManager().registerEvents(new QuarryControlListener(), this);
        getServer().getPluginManager().registerEvents(new FuelDepositListener(), this);
        getServer().getPluginManager().registerEvents(new FilterSelectionListener(), this);
        getServer().getPluginManager().registerEvents(new FilteredStorageListener(), this);
        getServer().getPluginManager().registerEvents(new QuarryHoverListener(), this);
        getServer().getPluginManager().registerEvents(new EffectsShopListener(), this);
        
        // getCommand returns null for a command not declared in plugin.yml, so both names must be
        // declared there.
        getCommand("quarry").setExecutor(new QuarryCommand());
        getCommand("quarryadmin").setExecutor(new QuarryAdminCommand());
        
        Recipe.init(this);

        // Started last, after managers, listeners, commands and recipes are in place.
        QuarryTask.start();
        
        // Save skills and stats every 5 minutes (6000 ticks)
        BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        // This runs on the main server thread; the first run also waits the full period, so
        // nothing is saved by this timer during the first interval after enable. Only data marked
        // dirty is written.
        scheduler.scheduleSyncRepeatingTask(this, () -> {
            PlayerSkillsManager.saveIfDirty();
            QuarryStatsManager.saveIfDirty();
        }, 6000L, 6000L);
    }
    
    @Override
    public void onDisable() {
        // Quarry shutdown runs before the skill and stats saves, and those saves are unconditional
        // full writes rather than the dirty-only saves of the timer.
        QuarryManager.shutdown();
        PlayerSkillsManager.saveAllSkills();
        QuarryStatsManager.saveStats();
    }
}
