package net.altelor.folia.compat;

import net.altelor.core.util.ColorUtil;
import net.altelor.folia.AlteLorFolia;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Version-adaptive helpers for Folia.
 */
public final class FoliaVersionAdapter
{
	/** Detected Minecraft major version (e.g., 1). */
	private static final int MAJOR;
	/** Detected Minecraft minor version (e.g., 20 for 1.20.x). */
	private static final int MINOR;

	static
	{
		String ver = Bukkit.getBukkitVersion();
		// Splitting on dots and dashes turns a string such as "1.20.4-R0.1-SNAPSHOT" into "1",
		// "20", "4", ..., so index 0 is the major version and index 1 is the minor.
		String[] parts = ver.split("[.-]");
		int major = 1, minor = 0;
		// A part that is missing or not numeric keeps its default, so an unparsable version reads
		// as 1.0.
		try { major = Integer.parseInt(parts[0]); } catch (Exception ignored) {}
		try { minor = Integer.parseInt(parts[1]); } catch (Exception ignored) {}
		MAJOR = major;
		MINOR = minor;
	}

	private FoliaVersionAdapter() {}

	public static int getMajor() { return MAJOR; }
	public static int getMinor() { return MINOR; }

	public static boolean isAtLeast(int minMinor)
	{
		// Any major version above 1 passes, whatever minor is asked for.
		return MAJOR > 1 || (MAJOR == 1 && MINOR >= minMinor);
	}

	// ============================================================
	//  Kick using region-aware entity scheduler (Folia API)
	// ============================================================

	/**
	 * Kick a player safely on Folia.
	 * Uses entity scheduler with version-aware kick API.
	 */
	public static void kick(Player player, String message)
	{
		if (player == null) return;
		String translated = ColorUtil.translate(message);

		// Runs on the player's entity scheduler; the null retired callback means nothing runs if
		// the player is retired first.
		player.getScheduler().run(AlteLorFolia.getInstance(), task ->
		{
			try
			{
				// Any reflection failure falls through to the legacy kickPlayer call; success
				// returns before it.
				if (isAtLeast(16))
				{
					// Adventure API looked up reflectively (1.16+)
					Class<?> compClass = Class.forName("net.kyori.adventure.text.Component");
					Class<?> serializer = Class.forName("net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer");
					Object ser = serializer.getMethod("legacySection").invoke(null);
					Object comp = ser.getClass().getMethod("deserialize", String.class).invoke(ser, translated);
					player.getClass().getMethod("kick", compClass).invoke(player, comp);
					return;
				}
			}
			catch (Exception ignored) {}

			// Fallback
			player.kickPlayer(translated);
		}, null);
	}

	// ============================================================
	//  Message sending
	// ============================================================

	public static void sendMessage(Player player, String message)
	{
		player.sendMessage(ColorUtil.translate(message));
	}
}
