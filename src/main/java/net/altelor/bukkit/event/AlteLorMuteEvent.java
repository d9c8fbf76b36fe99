/*
 * Carries a Mute to Bukkit listeners before it is stored; the dispatcher reads the cancelled flag
 * right after the call to decide whether the mute goes ahead.
 */
package net.altelor.bukkit.event;

import net.altelor.core.model.Mute;

import org.bukkit.event.HandlerList;

/** Fired before a mute is stored; cancelling it stops the mute. */
public class AlteLorMuteEvent extends AlteLorCancellableEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Mute mute;

    public AlteLorMuteEvent(Mute mute) {
        this.mute = mute;
    }

    public Mute getMute() {
        return mute;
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
