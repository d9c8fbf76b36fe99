/*
 * Carries a Warning to Bukkit listeners before it is stored. The dispatcher reads the cancelled
 * flag right after the call to decide whether the warning is kept.
 */
package net.altelor.bukkit.event;

import net.altelor.core.model.Warning;

import org.bukkit.event.HandlerList;

/** Fired before a warning is stored; cancelling it stops the warning. */
public class AlteLorWarnEvent extends AlteLorCancellableEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Warning warning;

    public AlteLorWarnEvent(Warning warning) {
        this.warning = warning;
    }

    public Warning getWarning() {
        return warning;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks this static method up by name when a listener for this event registers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
