/*
 * Finds a player's real address through the ProtectCord plugin, reached by reflection, and falls
 * back to a "real_address" metadata value on the online player when the API call is absent or
 * fails.
 */
package net.altelor.folia.hook;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.hook.ProtectCordProvider;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

public class ProtectCordHook implements ProtectCordProvider
{
	private static final Logger LOG = Logger.getLogger("AlteLor");
	private boolean available = false;
	private Method getAddressMethod;

	public ProtectCordHook()
	{
		try
		{
			Class<?> apiClass = Class.forName("dev.thomazz.protectcord.api.ProtectCordAPI");
			getAddressMethod = apiClass.getMethod("getRealAddress", Player.class);
			available = true;
			LOG.info("[AlteLor] ProtectCord API found via reflection.");
		}
		catch (ClassNotFoundException e)
		{
			// A missing API class still marks the hook usable so getRealIP can try metadata; any
			// other failure, such as a missing method, leaves available false and every lookup
			// returns null.
			available = true;
			LOG.info("[AlteLor] ProtectCord API class not found, will use metadata fallback.");
		}
		catch (Exception e)
		{
			LOG.warning("[AlteLor] Failed to hook into ProtectCord: " + e.getMessage());
		}
	}

	@Override
	public String getRealIP(UUID uuid)
	{
		if (!available) return null;

		Player player = Bukkit.getPlayer(uuid);
		if (player == null) return null;

		if (getAddressMethod != null)
		{
			try
			{
				Object plugin = Bukkit.getPluginManager().getPlugin("ProtectCord");
				if (plugin == null) return null;
				// The API object is fetched from the plugin's getAPI method on each call; any
				// exception here drops through to the metadata check below.
				Object api = plugin.getClass().getMethod("getAPI").invoke(plugin);
				Object addr = getAddressMethod.invoke(api, player);
				return addr != null ? addr.toString() : null;
			}
			catch (Exception e) {}
		}

		if (player.hasMetadata("real_address"))
		{
			List<MetadataValue> meta = player.getMetadata("real_address");
			if (!meta.isEmpty()) return meta.get(0).asString();
		}

		return null;
	}
}
