package net.altelor.bukkit.event;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Base of the events a listener can cancel to stop the punishment. Each subclass keeps its own
 * static HandlerList, so a listener gets only the events of its class.
 */
public abstract class AlteLorCancellableEvent extends Event implements Cancellable {

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
