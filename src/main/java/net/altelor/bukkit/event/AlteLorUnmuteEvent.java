/*
 * Tells Bukkit listeners about a Mute that has just been lifted. It is not cancellable, so
 * listeners can only react to it.
 */
package net.altelor.bukkit.event;

import net.altelor.core.model.Mute;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired after a mute is lifted. */
public class AlteLorUnmuteEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Mute mute;

    public AlteLorUnmuteEvent(Mute mute) {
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
     * Bukkit needs this static method to register listeners for the event.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
