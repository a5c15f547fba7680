// Stand-in for the Bukkit API class org.bukkit.command.PluginCommand: a command a plugin declares in its
// plugin.yml (with usage, permission and aliases) and the executor it sets for it.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private final String permission;
    private final List<String> aliases;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner, String usage, String permission, List<String> aliases) {
        super(name);
        this.owner = owner;
        this.usage = usage;
        this.permission = permission;
        this.aliases = List.copyOf(aliases);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    public Plugin getPlugin() {
        return owner;
    }

    /** The usage line from plugin.yml, or null. */
    public String getUsage() {
        return usage;
    }

    /** The permission from plugin.yml that the sender needs, or null. */
    public String getPermission() {
        return permission;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
