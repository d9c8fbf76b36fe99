/*
 * Checks each login against active bans and refuses banned connections. It first resolves the
 * player's IP, preferring the hook's address over the raw socket address, and saves the player's
 * UUID, name and IP. A ban is then looked up by UUID and, if IP banning is enabled, by IP. When a
 * ban is found, the login is cancelled with a coloured kick message built from the ban.
 */
package net.altelor.bungee.listener;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.altelor.bungee.AlteLorBungee;
import net.altelor.core.AlteLorCore;
import net.altelor.core.api.BanManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

/**
 * PostLoginListener — usa LoginEvent para verificar bans al iniciar sesión.
 */
public class PostLoginListener implements Listener {

    /**
     * Used only to reach the hook when resolving the real IP.
     */
    private final AlteLorBungee plugin;

    public PostLoginListener(AlteLorBungee plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH priority runs after lower-priority login listeners. Logins they already cancelled are
     * skipped.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(LoginEvent event) {
        if (event.isCancelled()) return;

        AlteLorCore core = AlteLorCore.getInstance();
        if (core == null) return;

        UUID uuid = event.getConnection().getUniqueId();
        String name = event.getConnection().getName();
        InetSocketAddress sockAddr = (InetSocketAddress) event.getConnection().getSocketAddress();
        String rawIP = sockAddr != null && sockAddr.getAddress() != null
                ? sockAddr.getAddress().getHostAddress() : "0.0.0.0";

        // The same cleaned IP is used both for saving the player and for the IP ban lookup.
        String ip = resolveRealIP(uuid, rawIP);

        // Guardar/actualizar datos del jugador en la DB
        core.getPlayerManager().savePlayer(uuid, name, ip);

        // Verificar ban por UUID
        BanManager bans = core.getBanManager();
        MessageManager messages = core.getMessageManager();
        // A UUID ban wins. The IP is only checked when no UUID ban exists and "general.ip-banning"
        // is true, which is the default.
        Ban ban = bans.getActiveBan(uuid);

        // Verificar ban por IP si el ban por IP está activo
        if (ban == null && core.getConfigManager().getBoolean("general.ip-banning", true)) {
            ban = bans.getActiveIPBan(ip);
        }

        if (ban != null) {
            String kickMsg = messages.formatPunishment("ban.kick-message", ban);
            // The {appeal-url} placeholder is filled after punishment formatting and before colour
            // translation, so the URL text also gets translated.
            kickMsg = kickMsg.replace("{appeal-url}", messages.get("appeal-url"));
            kickMsg = ColorUtil.translate(kickMsg);
            // Setting the reason and cancelling together makes the proxy show this message to the
            // refused client.
            event.setCancelReason(new BaseComponent[]{ new TextComponent(kickMsg) });
            event.setCancelled(true);
        }
    }

    /**
     * Returns the hook's address when it gives one, otherwise the raw address. Both are normalised
     * by IPUtil.cleanIP.
     */
    private String resolveRealIP(UUID uuid, String rawIP) {
        if (plugin.getProtectCordHook() != null) {
            String real = plugin.getProtectCordHook().getRealIP(uuid);
            if (real != null) return IPUtil.cleanIP(real);
        }
        return IPUtil.cleanIP(rawIP);
    }

}
