/*
 * Stops muted players on a Bukkit server from chatting or from running the listed commands. Both
 * handlers look up an active mute, by UUID first and then by connection IP, and on a match cancel
 * the event and send the formatted mute message. Running at LOWEST with ignoreCancelled lets later
 * handlers see the event already cancelled.
 */
package net.altelor.bukkit.listener;

import java.net.InetSocketAddress;

import net.altelor.core.AlteLorCore;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/** Blocks a muted player's chat and the commands in mute.blocked-commands. */
public class ChatListener implements Listener {

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Mute mute = activeMute(event.getPlayer());
        if (mute == null) return;
        event.setCancelled(true);
        tell(event.getPlayer(), mute);
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Mute mute = activeMute(event.getPlayer());
        if (mute == null) return;

        // Only the first word, lowercased, without its slash: "/MSG Bob hi" gives "msg". Exact
        // matches only, so aliases such as "minecraft:msg" need their own entries.
        String cmd = event.getMessage().toLowerCase().split(" ")[0];
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        // The list is fetched on every command a muted player sends. A match on any entry cancels
        // the command and ends the loop.
        for (String entry : AlteLorCore.getInstance().getConfigManager().getStringList("mute.blocked-commands")) {
            if (cmd.equals(entry.toLowerCase())) {
                event.setCancelled(true);
                tell(event.getPlayer(), mute);
                return;
            }
        }
    }

    /** The player's UUID mute, else (with general.ip-muting) the mute on their socket address. */
    private static Mute activeMute(Player player) {
        AlteLorCore core = AlteLorCore.getInstance();
        // Null when the core failed to start or was shut down. The player is then treated as not
        // muted.
        if (core == null) return null;
        Mute mute = core.getMuteManager().getActiveMute(player.getUniqueId());
        // The IP lookup runs only when there is no UUID mute. ip-muting counts as on when the key
        // is unset.
        if (mute == null && core.getConfigManager().getBoolean("general.ip-muting", true)) {
            InetSocketAddress addr = player.getAddress();
            // Both the player's socket address and its resolved InetAddress can be null. Either
            // case skips the IP check.
            if (addr != null && addr.getAddress() != null) {
                mute = core.getMuteManager().getActiveIPMute(IPUtil.cleanIP(addr.getAddress().getHostAddress()));
            }
        }
        return mute;
    }

    private static void tell(Player player, Mute mute) {
        String blocked = AlteLorCore.getInstance().getMessageManager().formatPunishment("mute.chat-blocked", mute);
        // The message may span several lines. Each line is colour-translated and sent on its own.
        for (String line : blocked.split("\n")) player.sendMessage(ColorUtil.translate(line));
    }
}
