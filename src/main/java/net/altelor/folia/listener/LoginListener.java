/*
 * Enforces bans at login and join. Pre-login resolves an address, records the player and refuses
 * entry on a UUID or IP ban. Join repeats the provider lookup once the player is online, re-saves
 * the address, kicks on an IP ban, and tells operators about an available update.
 */
package net.altelor.folia.listener;

import java.net.InetAddress;
import java.util.UUID;

import net.altelor.core.AlteLorCore;
import net.altelor.core.api.BanManager;
import net.altelor.core.api.PlayerManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.hook.ProtectCordProvider;
import net.altelor.core.model.Ban;
import net.altelor.core.update.UpdateNotifier;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class LoginListener implements Listener
{
	private final ProtectCordProvider protectCordProvider;

	public LoginListener(ProtectCordProvider protectCordProvider)
	{
		this.protectCordProvider = protectCordProvider;
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPreLogin(AsyncPlayerPreLoginEvent event)
	{
		AlteLorCore core = AlteLorCore.getInstance();
		if (core == null) return;

		BanManager banManager = core.getBanManager();
		PlayerManager playerManager = core.getPlayerManager();
		MessageManager messages = core.getMessageManager();

		UUID uuid = event.getUniqueId();
		String name = event.getName();
		InetAddress addr = event.getAddress();
		String rawIP = addr != null ? addr.getHostAddress() : "0.0.0.0";
		String ip = resolveRealIP(uuid, rawIP);

		// The player is saved before the ban check, so the name and address are recorded even for
		// refused logins.
		playerManager.savePlayer(uuid, name, ip);

		Ban ban = banManager.getActiveBan(uuid);
		if (ban == null && core.getConfigManager().getBoolean("general.ip-banning", true))
		{
			// IP bans are checked only when no UUID ban matched and ip-banning is enabled, which
			// defaults to true when unset.
			ban = banManager.getActiveIPBan(ip);
		}
		if (ban != null)
		{
			String kickMsg = messages.formatPunishment("ban.kick-message", ban);
			// The appeal URL placeholder is filled after formatPunishment, using the messages key
			// appeal-url.
			kickMsg = kickMsg.replace("{appeal-url}", messages.get("appeal-url"));
			event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, ColorUtil.translate(kickMsg));
		}
	}

	/**
	 * MONITOR runs after all other handlers. The provider resolves online players only, so the
	 * real IP it gives is saved and checked against IP bans here.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		AlteLorCore core = AlteLorCore.getInstance();
		if (core == null) return;

		// Without a provider, or when it returns null, the join keeps the address saved at
		// pre-login and goes straight to the operator check.
		String real = protectCordProvider != null ? protectCordProvider.getRealIP(player.getUniqueId()) : null;
		if (real != null)
		{
			String ip = IPUtil.cleanIP(real);
			core.getPlayerManager().savePlayer(player.getUniqueId(), player.getName(), ip);
			Ban ban = core.getConfigManager().getBoolean("general.ip-banning", true) ? core.getBanManager().getActiveIPBan(ip) : null;
			if (ban != null)
			{
				MessageManager messages = core.getMessageManager();
				player.kickPlayer(ColorUtil.translate(messages.formatPunishment("ban.kick-message", ban)
					.replace("{appeal-url}", messages.get("appeal-url"))));
				// Returning after the kick skips the update notice.
				return;
			}
		}
		if (!player.isOp()) return;

		Plugin plugin = Bukkit.getPluginManager().getPlugin("AlteLor");
		if (plugin == null) return;
		String current = plugin.getDescription().getVersion();
		// A null result means no update notice is sent.
		String latest = UpdateNotifier.getUpdateVersion(current);
		if (latest != null)
		{
			player.sendMessage(ColorUtil.translate(
				"&8[&cAlteLor&8] &eUpdate available: &fv" + latest + " &e\u2014 &bhttps://modrinth.com/plugin/altelor"));
		}
	}

	/**
	 * Prefers the provider's address and cleans whichever address is used; ProtectCordHook needs
	 * the player online, so at pre-login it yields null and rawIP is used.
	 */
	private String resolveRealIP(UUID uuid, String rawIP)
	{
		if (protectCordProvider != null)
		{
			String real = protectCordProvider.getRealIP(uuid);
			if (real != null) return IPUtil.cleanIP(real);
		}
		return IPUtil.cleanIP(rawIP);
	}
}
