/*
 * Wraps the Vault economy service behind static calls, and setupEconomy must run first. Until it
 * succeeds, or when Vault or an economy provider is absent, checks and payments succeed without
 * charging anything. In that state balances read 0 and amounts are formatted locally.
 */
package org.welnolio.quarryplugin.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.welnolio.quarryplugin.utils.Logger;

public class VaultHook {
    private static Economy economy = null;
    private static boolean enabled = false;

    public static boolean setupEconomy(JavaPlugin plugin) {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            Logger.Warn("Vault not found! Skills will not require money.");
            enabled = false;
            return false;
        }

        // Vault being installed is not enough; an economy plugin must also have registered a
        // provider.
        RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            Logger.Warn("No economy plugin found! Skills will not require money.");
            enabled = false;
            return false;
        }

        economy = rsp.getProvider();
        enabled = true;
        Logger.Info("Vault economy hooked successfully!");
        return true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean hasEnough(Player player, double amount) {
        // With no economy hooked, every player is treated as able to pay.
        if (!enabled || economy == null) return true;
        return economy.has(player, amount);
    }

    public static boolean withdraw(Player player, double amount) {
        if (!enabled || economy == null) return true;
        // The balance is checked first, so an unaffordable withdrawal returns false without
        // calling the provider's withdraw.
        if (!hasEnough(player, amount)) return false;
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public static boolean deposit(Player player, double amount) {
        if (!enabled || economy == null) return true;
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    public static double getBalance(Player player) {
        if (!enabled || economy == null) return 0.0;
        return economy.getBalance(player);
    }

    public static String format(double amount) {
        // Local fallback format, so 12.5 becomes "$12.50".
        if (!enabled || economy == null) return String.format("$%.2f", amount);
        return economy.format(amount);
    }
}
