// Part of the stand-in server: the economy plugin it registers under the name the project looks up
// (unless started with --no-vault); enabling it registers the in-memory economy as the Economy service.
package standin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

public class StandInVault extends JavaPlugin {
    private final StandInEconomy economy;

    public StandInVault(StandInEconomy economy) {
        this.economy = economy;
    }

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this);
    }
}
