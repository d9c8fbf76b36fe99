/*
 * Checks bans at login and keeps each player's stored IP current. The async pre-login handler
 * takes the provider's real IP or the connection address, saves the player record, then refuses
 * the connection if the UUID is banned or, when general.ip-banning is on, the IP is. Once the
 * player has joined, the join handler asks the provider again; when it answers, the handler saves
 * and re-checks that IP and kicks on a match, and otherwise it tells operators about a newer
 * release. Both handlers share the provider given at construction and read the AlteLorCore
 * singleton.
 */
package net.altelor.bukkit.listener;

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

/**
 * Handles player login — checks bans, records players, and notifies
 * operators of updates on join.
 */
public class LoginListener implements Listener {

    /**
     * May be null; every use checks it first, and then only the connection address is used.
     */
    private final ProtectCordProvider protectCordProvider;

    public LoginListener(ProtectCordProvider protectCordProvider) {
        this.protectCordProvider = protectCordProvider;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        AlteLorCore core = AlteLorCore.getInstance();
        // With no core instance the login goes ahead with no record saved and no ban check.
        if (core == null) return;

        BanManager banManager = core.getBanManager();
        PlayerManager playerManager = core.getPlayerManager();
        MessageManager messages = core.getMessageManager();

        UUID uuid = event.getUniqueId();
        String name = event.getName();

        // Get IP — prefer real IP via ProtectCord
        InetAddress addr = event.getAddress();
        String rawIP = addr != null ? addr.getHostAddress() : "0.0.0.0";
        // Falls back to the event address when the provider is absent or returns null.
        String ip = resolveRealIP(uuid, rawIP);

        // Record player
        playerManager.savePlayer(uuid, name, ip);

        // Check name/UUID ban first, then IP ban
        Ban ban = banManager.getActiveBan(uuid);
        // The IP is looked up only when no UUID ban was found, so a UUID ban's message wins; the
        // config flag defaults to true.
        if (ban == null && core.getConfigManager().getBoolean("general.ip-banning", true)) {
            ban = banManager.getActiveIPBan(ip);
        }

        if (ban != null) {
            String kickMsg = messages.formatPunishment("ban.kick-message", ban);
            // {appeal-url} is replaced from the appeal-url message after the ban fields are
            // formatted.
            kickMsg = kickMsg.replace("{appeal-url}", messages.get("appeal-url"));
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, ColorUtil.translate(kickMsg));
        }
    }

    /**
     * Runs last. The provider resolves online players only, so the real IP it gives is saved and
     * checked against IP bans here; then operators are told of a newer version.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        AlteLorCore core = AlteLorCore.getInstance();
        if (core == null) return;

        String real = protectCordProvider != null ? protectCordProvider.getRealIP(player.getUniqueId()) : null;
        if (real != null) {
            // Cleaned the same way as in resolveRealIP, so the saved value and the ban lookup have
            // the same form as at pre-login.
            String ip = IPUtil.cleanIP(real);
            core.getPlayerManager().savePlayer(player.getUniqueId(), player.getName(), ip);
            // Uses the same general.ip-banning gate as pre-login; the UUID ban check is not
            // repeated here.
            Ban ban = core.getConfigManager().getBoolean("general.ip-banning", true) ? core.getBanManager().getActiveIPBan(ip) : null;
            if (ban != null) {
                MessageManager messages = core.getMessageManager();
                player.kickPlayer(ColorUtil.translate(messages.formatPunishment("ban.kick-message", ban)
                        .replace("{appeal-url}", messages.get("appeal-url"))));
                // A kicked player gets no update notice.
                return;
            }
        }
        if (!player.isOp()) return;

        Plugin plugin = Bukkit.getPluginManager().getPlugin("AlteLor");
        if (plugin == null) return;

        String current = plugin.getDescription().getVersion();
        // A null result means no newer version, so nothing is sent.
        String latest = UpdateNotifier.getUpdateVersion(current);
        if (latest != null) {
            player.sendMessage(ColorUtil.translate(
                    "&8[&cAlteLor&8] &eUpdate available: &fv" + latest
                            + " &e— &bhttps://modrinth.com/plugin/altelor"
            ));
        }
    }

    /**
     * Both branches pass through IPUtil.cleanIP, so the saved and ban-checked string has one form
     * whichever source supplied it.
     */
    private String resolveRealIP(UUID uuid, String rawIP) {
        if (protectCordProvider != null) {
            String real = protectCordProvider.getRealIP(uuid);
            if (real != null) return IPUtil.cleanIP(real);
        }
        return IPUtil.cleanIP(rawIP);
    }
}
