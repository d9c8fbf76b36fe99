package net.altelor.bukkit.event;

import net.altelor.core.model.Kick;

import org.bukkit.event.HandlerList;

/** Fired before a kick is stored; cancelling it keeps the player online. */
public class AlteLorKickEvent extends AlteLorCancellableEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Kick kick;

    public AlteLorKickEvent(Kick kick) {
        this.kick = kick;
    }

    public Kick getKick() {
        return kick;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
