package net.altelor.folia.event;

import net.altelor.bukkit.event.AlteLorCancellableEvent;
import net.altelor.core.model.Mute;

import org.bukkit.event.HandlerList;

/**
 * Fired before a mute is stored on Folia; cancelling it stops the mute.
 */
public class AlteLorMuteEvent extends AlteLorCancellableEvent
{
	/**
	 * Bukkit reaches listeners through the static getHandlerList, so both methods must return this
	 * one list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Mute mute;

	public AlteLorMuteEvent(Mute mute)
	{
		this.mute = mute;
	}

	public Mute getMute()
	{
		return mute;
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
