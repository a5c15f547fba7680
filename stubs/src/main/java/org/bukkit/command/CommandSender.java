// Stand-in for the Bukkit API interface org.bukkit.command.CommandSender: who runs a command, a player
// or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean isOp();

    String getName();
}
