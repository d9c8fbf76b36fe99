package net.altelor.folia.event;

import net.altelor.core.model.Mute;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a mute is stored on Folia; cancelling it stops the mute.
 */
public class AlteLorMuteEvent extends Event implements Cancellable
{
	/**
	 * Bukkit reaches listeners through the static getHandlerList, so both methods must return this
	 * one list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Mute mute;
	private boolean cancelled;

	public AlteLorMuteEvent(Mute mute)
	{
		this.mute = mute;
	}

	public Mute getMute()
	{
		return mute;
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
