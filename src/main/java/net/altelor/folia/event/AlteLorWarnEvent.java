package net.altelor.folia.event;

import net.altelor.bukkit.event.AlteLorCancellableEvent;
import net.altelor.core.model.Warning;

import org.bukkit.event.HandlerList;

/**
 * Fired before a warning is stored on Folia; cancelling it stops the warning.
 */
public class AlteLorWarnEvent extends AlteLorCancellableEvent
{
	/**
	 * Bukkit reaches listeners through the static getHandlerList, so both methods must return this
	 * one list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Warning warning;

	public AlteLorWarnEvent(Warning warning)
	{
		this.warning = warning;
	}

	public Warning getWarning()
	{
		return warning;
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
