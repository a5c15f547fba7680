// Stand-in for the Bukkit API interface org.bukkit.OfflinePlayer: a player known by name and UUID,
// online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
