/*
 * Bukkit event carrying a lifted Mute. It has no cancel state, and one static HandlerList answers
 * both getHandlers and the static getHandlerList that Bukkit uses to register listeners.
 */
package net.altelor.folia.event;

import net.altelor.core.model.Mute;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player is unmuted on Folia.
 */
public class AlteLorUnmuteEvent extends Event
{
	private static final HandlerList HANDLERS = new HandlerList();

	private final Mute mute;

	public AlteLorUnmuteEvent(Mute mute)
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
