/*
 * Blocks chat from muted players on the proxy and blocks the configured commands for them, telling
 * the player why. Both event handlers use one lookup that checks for a mute by player UUID and
 * then, when enabled, by IP address. They also share one sender that turns the formatted mute
 * notice into coloured chat lines.
 */
package net.altelor.velocity.listener;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;

import java.net.InetSocketAddress;
import java.util.List;

import net.altelor.core.AlteLorCore;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class ChatListener {

    @Subscribe
    public void onChat(PlayerChatEvent event) {
        AlteLorCore core = AlteLorCore.getInstance();
        // Without a loaded core instance the chat message passes through untouched.
        if (core == null) return;

        Player player = event.getPlayer();
        Mute mute = getActiveMute(core, player);
        if (mute == null) return;

        event.setResult(PlayerChatEvent.ChatResult.denied());
        sendMuteMessage(player, core, mute);
    }

    @Subscribe
    public void onCommand(CommandExecuteEvent event) {
        // Console and other non-player sources are never checked.
        if (!(event.getCommandSource() instanceof Player)) return;
        AlteLorCore core = AlteLorCore.getInstance();
        if (core == null) return;

        Player player = (Player) event.getCommandSource();
        Mute mute = getActiveMute(core, player);
        if (mute == null) return;

        // Only the first word is matched, lowercased and with any leading slash dropped, so "/Msg
        // Bob hi" becomes "msg".
        String cmd = event.getCommand().toLowerCase().split(" ")[0];
        if (cmd.startsWith("/")) cmd = cmd.substring(1);

        List<String> blockedCmds = core.getConfigManager().getStringList("mute.blocked-commands");
        boolean blocked = false;
        // Each config entry is lowercased and compared for exact equality, so "msg" does not block
        // "msgtoggle".
        for (String s : blockedCmds) {
            if (cmd.equals(s.toLowerCase())) {
                blocked = true;
                break;
            }
        }

        if (!blocked) return;

        event.setResult(CommandExecuteEvent.CommandResult.denied());
        sendMuteMessage(player, core, mute);
    }

    private Mute getActiveMute(AlteLorCore core, Player player) {
        Mute mute = core.getMuteManager().getActiveMute(player.getUniqueId());
        // The IP mute is checked only when no UUID mute exists and general.ip-muting is true,
        // which is the default when the key is unset.
        if (mute == null && core.getConfigManager().getBoolean("general.ip-muting", true)) {
            InetSocketAddress addr = player.getRemoteAddress();
            // If the remote address is unavailable, no IP lookup is made and the result stays
            // null.
            if (addr != null && addr.getAddress() != null) {
                mute = core.getMuteManager().getActiveIPMute(IPUtil.cleanIP(addr.getAddress().getHostAddress()));
            }
        }
        return mute;
    }

    private void sendMuteMessage(Player player, AlteLorCore core, Mute mute) {
        String blocked = core.getMessageManager().formatPunishment("mute.chat-blocked", mute);
        // Each newline-separated line of the formatted notice is colour-translated, parsed as
        // section-sign legacy text and sent as its own message.
        for (String line : blocked.split("\n")) {
            Component comp = LegacyComponentSerializer.legacySection().deserialize(ColorUtil.translate(line));
            player.sendMessage(comp);
        }
    }
}
