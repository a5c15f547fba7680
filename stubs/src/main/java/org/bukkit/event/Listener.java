// Stand-in for the Bukkit API interface org.bukkit.event.Listener: marks a class whose @EventHandler
// methods receive events.
package org.bukkit.event;

public interface Listener {
}
