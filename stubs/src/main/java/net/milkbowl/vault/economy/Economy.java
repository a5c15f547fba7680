// Stand-in for the economy API interface net.milkbowl.vault.economy.Economy: an economy that keeps a money
// balance per player.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    /** The amount as the economy shows money. */
    String format(double amount);
}
