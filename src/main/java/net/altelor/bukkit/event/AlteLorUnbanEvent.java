/*
 * Tells Bukkit listeners about a Ban that has just been lifted. It is not cancellable, so
 * listeners can only react to it.
 */
package net.altelor.bukkit.event;

import net.altelor.core.model.Ban;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired after a ban is lifted. */
public class AlteLorUnbanEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Ban ban;

    public AlteLorUnbanEvent(Ban ban) {
        this.ban = ban;
    }

    public Ban getBan() {
        return ban;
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
