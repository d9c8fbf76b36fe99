/*
 * Bukkit event carrying a lifted Ban. It has no cancel state, and one static HandlerList answers
 * both getHandlers and the static getHandlerList that Bukkit uses to register listeners.
 */
package net.altelor.folia.event;

import net.altelor.core.model.Ban;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player is unbanned on Folia.
 */
public class AlteLorUnbanEvent extends Event
{
	private static final HandlerList HANDLERS = new HandlerList();

	private final Ban ban;

	public AlteLorUnbanEvent(Ban ban)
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
