package net.altelor.folia.event;

import net.altelor.bukkit.event.AlteLorCancellableEvent;
import net.altelor.core.model.Kick;

import org.bukkit.event.HandlerList;

/**
 * Fired before a kick is stored on Folia; cancelling it stops the kick.
 */
public class AlteLorKickEvent extends AlteLorCancellableEvent
{
	/**
	 * Bukkit reaches listeners through the static getHandlerList, so both methods must return this
	 * one list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Kick kick;

	public AlteLorKickEvent(Kick kick)
	{
		this.kick = kick;
	}

	public Kick getKick()
	{
		return kick;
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
