// Part of the stand-in server: a player known only by name, with the offline-mode UUID of that name.
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
    private final String name;

    public StandInOfflinePlayer(String name) {
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return Player.offlineUuid(name);
    }

    @Override
    public String getName() {
        return name;
    }
}
