// Stand-in for the Bukkit API interface org.bukkit.plugin.Plugin: a loaded plugin, its data folder,
// description, logger and config.yml.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    boolean isEnabled();

    /** plugins/&lt;name&gt; under the server folder. */
    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    /** Copies a resource of the plugin into its data folder, keeping an existing file unless replace. */
    void saveResource(String resourcePath, boolean replace);

    /** Writes the plugin's config.yml into its data folder when there is none yet. */
    void saveDefaultConfig();

    FileConfiguration getConfig();

    void reloadConfig();
}
