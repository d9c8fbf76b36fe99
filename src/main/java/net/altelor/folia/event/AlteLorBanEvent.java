package net.altelor.folia.event;

import net.altelor.bukkit.event.AlteLorCancellableEvent;
import net.altelor.core.model.Ban;

import org.bukkit.event.HandlerList;

/**
 * Fired before a ban is stored on Folia; cancelling it stops the ban.
 */
public class AlteLorBanEvent extends AlteLorCancellableEvent
{
	/**
	 * Bukkit reaches listeners through the static getHandlerList, so both methods must return this
	 * one list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Ban ban;

	public AlteLorBanEvent(Ban ban)
	{
		this.ban = ban;
	}

	public Ban getBan()
	{
		return ban;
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
