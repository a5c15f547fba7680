/*
 * Static wrapper over the Bukkit server logger that prefixes each message with [Quarry], adding no
 * space, at info, warning or severe level.
 */
package org.welnolio.quarryplugin.utils;

import org.bukkit.Bukkit;

public class Logger {
    private static final String pluginName = "[Quarry]";

    public static void Info(String message) {
        Bukkit.getLogger().info(pluginName + message);
    }

    public static void Warn(String message) {
        Bukkit.getLogger().warning(pluginName + message);
    }

    public static void Error(String message) {
        Bukkit.getLogger().severe(pluginName + message);
    }
}
