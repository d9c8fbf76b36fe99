/*
 * Blocks chat and listed commands from muted players. Each handler looks up a mute by UUID and
 * then, if IP muting is on, by the player's cleaned address; on a match it cancels the event and
 * sends the formatted mute notice line by line.
 */
package net.altelor.folia.listener;

import java.net.InetSocketAddress;
import java.util.List;

import net.altelor.core.AlteLorCore;
import net.altelor.core.api.MuteManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ChatListener implements Listener
{
	/**
	 * LOWEST priority runs this before other handlers, so listeners registered with
	 * ignoreCancelled skip a muted message.
	 */
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onChat(AsyncPlayerChatEvent event)
	{
		AlteLorCore core = AlteLorCore.getInstance();
		if (core == null) return;

		Player player = event.getPlayer();
		MuteManager mutes = core.getMuteManager();

		Mute mute = mutes.getActiveMute(player.getUniqueId());
		// The second argument to getBoolean turns IP muting on when the key is unset; with no
		// address, only the UUID check applies.
		if (mute == null && core.getConfigManager().getBoolean("general.ip-muting", true))
		{
			InetSocketAddress addr = player.getAddress();
			if (addr != null && addr.getAddress() != null)
			{
				mute = mutes.getActiveIPMute(IPUtil.cleanIP(addr.getAddress().getHostAddress()));
			}
		}
		if (mute == null) return;

		event.setCancelled(true);
		MessageManager msg = core.getMessageManager();
		String blocked = msg.formatPunishment("mute.chat-blocked", mute);
		// The formatted notice may span several lines; each line is colour-translated and sent
		// separately.
		for (String line : blocked.split("\n"))
		{
			player.sendMessage(ColorUtil.translate(line));
		}
	}

	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	public void onCommand(PlayerCommandPreprocessEvent event)
	{
		AlteLorCore core = AlteLorCore.getInstance();
		if (core == null) return;

		Player player = event.getPlayer();
		MuteManager mutes = core.getMuteManager();

		Mute mute = mutes.getActiveMute(player.getUniqueId());
		if (mute == null && core.getConfigManager().getBoolean("general.ip-muting", true))
		{
			InetSocketAddress addr = player.getAddress();
			if (addr != null && addr.getAddress() != null)
			{
				mute = mutes.getActiveIPMute(IPUtil.cleanIP(addr.getAddress().getHostAddress()));
			}
		}
		if (mute == null) return;

		// Only the first word is compared, lowercased and stripped of one leading slash: "/MSG Bob
		// hi" becomes "msg", which matches an entry "Msg" but not "msg2".
		String cmd = event.getMessage().toLowerCase().split(" ")[0];
		if (cmd.startsWith("/")) cmd = cmd.substring(1);

		// Commands absent from this list still run while muted; the notice reuses the chat-blocked
		// message key.
		List<String> blockedCmds = core.getConfigManager().getStringList("mute.blocked-commands");
		boolean isBlocked = false;
		for (String entry : blockedCmds)
		{
			if (cmd.equals(entry.toLowerCase()))
			{
				isBlocked = true;
				break;
			}
		}

		if (isBlocked)
		{
			event.setCancelled(true);
			MessageManager msg = core.getMessageManager();
			String blocked = msg.formatPunishment("mute.chat-blocked", mute);
			for (String line : blocked.split("\n"))
			{
				player.sendMessage(ColorUtil.translate(line));
			}
		}
	}
}
