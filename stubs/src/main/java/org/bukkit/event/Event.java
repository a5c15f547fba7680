// Stand-in for the Bukkit API class org.bukkit.event.Event: something that happened, handed to every
// listener method that takes its type.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
