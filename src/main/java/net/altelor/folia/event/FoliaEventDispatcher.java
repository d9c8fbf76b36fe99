/*
 * Turns each core punishment action into a matching Bukkit event and fires it synchronously
 * through the plugin manager, so every listener has run inside callEvent before any result is
 * read.
 */
package net.altelor.folia.event;

import net.altelor.core.api.EventDispatcher;
import net.altelor.core.model.Ban;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Warning;

import org.bukkit.Bukkit;

/**
 * Implements EventDispatcher using Bukkit's event system on Folia.
 * Fires custom Bukkit events for all AlteLor punishment actions.
 */
public class FoliaEventDispatcher implements EventDispatcher
{
	@Override
	public boolean fireBan(Ban ban)
	{
		AlteLorBanEvent event = new AlteLorBanEvent(ban);
		Bukkit.getPluginManager().callEvent(event);
		// True only when some listener cancelled the ban; the caller gets this flag after all
		// handlers have run.
		return event.isCancelled();
	}

	@Override
	public void fireUnban(Ban ban)
	{
		// Unban and unmute return nothing, so listeners can observe these actions but the
		// dispatcher reports no veto back.
		Bukkit.getPluginManager().callEvent(new AlteLorUnbanEvent(ban));
	}

	@Override
	public boolean fireMute(Mute mute)
	{
		AlteLorMuteEvent event = new AlteLorMuteEvent(mute);
		Bukkit.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	@Override
	public void fireUnmute(Mute mute)
	{
		Bukkit.getPluginManager().callEvent(new AlteLorUnmuteEvent(mute));
	}

	@Override
	public boolean fireKick(Kick kick)
	{
		AlteLorKickEvent event = new AlteLorKickEvent(kick);
		Bukkit.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	@Override
	public boolean fireWarn(Warning warning)
	{
		AlteLorWarnEvent event = new AlteLorWarnEvent(warning);
		Bukkit.getPluginManager().callEvent(event);
		return event.isCancelled();
	}
}
