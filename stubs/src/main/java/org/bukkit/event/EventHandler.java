// Stand-in for the Bukkit API annotation org.bukkit.event.EventHandler: marks a listener method that
// receives the events of its parameter's type.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    /** When true, the method is skipped for events already cancelled. */
    boolean ignoreCancelled() default false;
}
