package org.welnolio.quarryplugin.utils;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Texts from messages.yml. Placeholders {0}, {1}, ... take the arguments in order. A missing key
 * returns the key itself, so a gap in the file shows up in game instead of failing.
 */
public class MessageHandler {
    private static FileConfiguration messages;

    public static void init(Plugin plugin) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public static String getMessage(String key, String... args) {
        String message = messages.getString(key, key);
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", args[i]);
        }
        return message;
    }

    public static List<String> getMessageList(String key) {
        return messages.getStringList(key);
    }
}
