// Part of the stand-in server: a working in-memory economy behind the Economy interface. Balances are
// kept per player UUID and start at 0; a withdrawal larger than the balance fails.
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Keeps balances only in memory by player UUID, 0.0 when unknown; a negative amount or a
 * withdrawal above the balance fails and changes nothing.
 */
public class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public void setBalance(UUID player, double amount) {
        balances.put(player, amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(false, "Cannot withdraw a negative amount");
        }
        if (balance < amount) {
            return new EconomyResponse(false, "Insufficient funds");
        }
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(true, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(false, "Cannot deposit a negative amount");
        }
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(true, null);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "$%.2f", amount);
    }
}
