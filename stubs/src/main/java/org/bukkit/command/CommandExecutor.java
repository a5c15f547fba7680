// Stand-in for the Bukkit API interface org.bukkit.command.CommandExecutor: the code behind a command.
package org.bukkit.command;

public interface CommandExecutor {
    /** Returns false to have the command's usage line sent to the sender. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
