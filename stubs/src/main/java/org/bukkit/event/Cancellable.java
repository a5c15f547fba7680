// Stand-in for the Bukkit API interface org.bukkit.event.Cancellable: an event a listener can cancel; the
// server then undoes what the event was about.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
