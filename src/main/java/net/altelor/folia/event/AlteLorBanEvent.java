package net.altelor.folia.event;

import net.altelor.core.model.Ban;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a ban is stored on Folia; cancelling it stops the ban.
 */
public class AlteLorBanEvent extends Event implements Cancellable
{
	/**
	 * Bukkit reaches listeners through the static getHandlerList, so both methods must return this
	 * one list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Ban ban;
	private boolean cancelled;

	public AlteLorBanEvent(Ban ban)
	{
		this.ban = ban;
	}

	public Ban getBan()
	{
		return ban;
	}

	@Override
	public boolean isCancelled()
	{
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel)
	{
		this.cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers()
	{
		return HANDLERS;
	}

	public static HandlerList getHandlerList()
	{
		return HANDLERS;
	}
}
