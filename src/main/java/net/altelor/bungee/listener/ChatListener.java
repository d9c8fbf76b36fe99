/*
 * Blocks chat from muted players before other listeners see it. A mute is looked up by UUID first;
 * if none is found and IP muting is on, it is looked up by the player's cleaned IP. Plain messages
 * from a muted player are always cancelled. Commands are cancelled only when their name appears in
 * the configured blocked list. The formatted mute notice is then sent to the player line by line.
 */
package net.altelor.bungee.listener;

import java.net.InetSocketAddress;
import java.util.List;

import net.altelor.bungee.AlteLorBungee;
import net.altelor.bungee.hook.ProtectCordBungeeHook;
import net.altelor.core.AlteLorCore;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class ChatListener implements Listener {

    /**
     * LOWEST priority makes this run before higher-priority chat listeners, so they see the
     * message already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(ChatEvent event) {
        // Events cancelled earlier, and senders that are not players, are left alone.
        if (event.isCancelled()) return;
        if (!(event.getSender() instanceof ProxiedPlayer)) return;

        AlteLorCore core = AlteLorCore.getInstance();
        if (core == null) return;

        ProxiedPlayer player = (ProxiedPlayer) event.getSender();

        // Buscar mute por UUID primero, luego por IP
        Mute mute = core.getMuteManager().getActiveMute(player.getUniqueId());

        // IP muting defaults to on when the config key is absent. It is only checked when no UUID
        // mute was found, so a UUID mute always takes precedence.
        if (mute == null && core.getConfigManager().getBoolean("general.ip-muting", true)) {
            InetSocketAddress pAddr = player.getAddress();
            // With no resolvable address, the IP lookup is skipped and the player is treated as
            // not muted.
            String rawIP = (pAddr != null && pAddr.getAddress() != null) ? pAddr.getAddress().getHostAddress() : null;
            if (rawIP != null) {
                ProtectCordBungeeHook pcHook = AlteLorBungee.getInstance().getProtectCordHook();
                String ip;
                if (pcHook != null) {
                    String real = pcHook.getRealIP(player.getUniqueId());
                    // An address from the hook is preferred over the socket address. Either one
                    // passes through IPUtil.cleanIP, so it matches how IP mutes are stored.
                    ip = real != null ? IPUtil.cleanIP(real) : IPUtil.cleanIP(rawIP);
                } else {
                    ip = IPUtil.cleanIP(rawIP);
                }
                mute = core.getMuteManager().getActiveIPMute(ip);
            }
        }
        if (mute == null) return;

        String msg = event.getMessage();
        boolean isCommand = msg.startsWith("/");

        if (isCommand) {
            // Takes the first word in lowercase and strips the slash. For example, "/MSG Bob hi"
            // becomes "msg".
            String cmd = msg.toLowerCase().split(" ")[0];
            if (cmd.startsWith("/")) cmd = cmd.substring(1);

            List<String> blockedCmds = core.getConfigManager().getStringList("mute.blocked-commands");
            boolean blocked = false;
            for (String entry : blockedCmds) {
                // Entries are lowercased before comparing, so a config entry "MSG" also blocks
                // "/msg". The match is exact, so "msgall" is not blocked by "msg".
                if (cmd.equals(entry.toLowerCase())) { blocked = true; break; }
            }
            // A command not in the list passes through even while the player is muted.
            if (!blocked) return;
        }

        event.setCancelled(true);

        String blocked = core.getMessageManager().formatPunishment("mute.chat-blocked", mute);
        // The notice may hold several lines separated by newlines. Each line is colour-translated
        // and sent as its own message.
        for (String line : blocked.split("\n")) {
            player.sendMessage(new TextComponent(ColorUtil.translate(line)));
        }
    }

}
