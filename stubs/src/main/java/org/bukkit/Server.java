// Stand-in for the Bukkit/Paper API type org.bukkit.Server: what plugins ask the server for. The stand-in
// server (standin.StandInServer) is the one implementation.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public abstract class Server {
    public abstract String getName();

    public abstract String getVersion();

    public abstract boolean getOnlineMode();

    public abstract Logger getLogger();

    public abstract PluginManager getPluginManager();

    public abstract ServicesManager getServicesManager();

    public abstract BukkitScheduler getScheduler();

    /** Paper's ticks per second over the last 1, 5 and 15 minutes. */
    public abstract double[] getTPS();

    public abstract Collection<? extends Player> getOnlinePlayers();

    public abstract World getWorld(String name);

    public abstract Player getPlayer(UUID id);

    /** The online player of that name (any case), or else the one whose name starts with it. */
    public abstract Player getPlayer(String name);

    public abstract OfflinePlayer getOfflinePlayer(String name);

    /** The plugin command of that name or alias, or null. */
    public abstract PluginCommand getPluginCommand(String name);

    /** False when a recipe with the same key is already registered. */
    public abstract boolean addRecipe(Recipe recipe);
}
