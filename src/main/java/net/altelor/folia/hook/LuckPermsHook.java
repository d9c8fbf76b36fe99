package net.altelor.folia.hook;

import java.util.logging.Logger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.entity.Player;

/**
 * Optional LuckPerms integration using the official API.
 */
public class LuckPermsHook
{
	private static final Logger LOG = Logger.getLogger("AlteLor");
	private LuckPerms api;

	public LuckPermsHook()
	{
		try
		{
			// LuckPermsProvider.get throws when LuckPerms is not loaded; api then stays null and
			// every weight check returns false.
			this.api = LuckPermsProvider.get();
		}
		catch (Exception e)
		{
			LOG.warning("[AlteLor] LuckPerms API not available: " + e.getMessage());
		}
	}

	/**
	 * Check if the target player has a higher LuckPerms weight than the operator.
	 * Returns false when the API is unavailable or the lookup fails.
	 */
	public boolean isHigherWeight(Player target, Player operator)
	{
		if (api == null) return false;
		try
		{
			int targetWeight = getWeight(target);
			int operatorWeight = getWeight(operator);
			// Equal weights return false; only a strictly higher target counts.
			return targetWeight > operatorWeight;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private int getWeight(Player player)
	{
		// getUser returns null for users not loaded in memory, which weigh 0.
		User user = api.getUserManager().getUser(player.getUniqueId());
		if (user == null) return 0;
		// A missing primary group, unknown group or group without a weight also counts as 0.
		return user.getPrimaryGroup() != null
			? api.getGroupManager().getGroup(user.getPrimaryGroup()) != null
				? api.getGroupManager().getGroup(user.getPrimaryGroup()).getWeight().orElse(0)
				: 0
			: 0;
	}
}
