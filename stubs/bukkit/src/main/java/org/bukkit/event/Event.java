// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.event;

public abstract class Event {

    /** Every event class also has a static getHandlerList() returning the same list. */
    public abstract HandlerList getHandlers();
}
