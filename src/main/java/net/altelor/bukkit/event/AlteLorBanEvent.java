package net.altelor.bukkit.event;

import net.altelor.core.model.Ban;

import org.bukkit.event.HandlerList;

/** Fired before a ban (player or IP) is stored; cancelling it stops the ban. */
public class AlteLorBanEvent extends AlteLorCancellableEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Ban ban;

    public AlteLorBanEvent(Ban ban) {
        this.ban = ban;
    }

    public Ban getBan() {
        return ban;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
