package net.altelor.folia.event;

import net.altelor.core.model.Warning;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a warning is stored on Folia; cancelling it stops the warning.
 */
public class AlteLorWarnEvent extends Event implements Cancellable
{
	/**
	 * Bukkit reaches listeners through the static getHandlerList, so both methods must return this
	 * one list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Warning warning;
	private boolean cancelled;

	public AlteLorWarnEvent(Warning warning)
	{
		this.warning = warning;
	}

	public Warning getWarning()
	{
		return warning;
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
