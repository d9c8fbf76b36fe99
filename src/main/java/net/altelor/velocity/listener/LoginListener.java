/*
 * Runs each proxy login through the ban system. It records the player's UUID, name and cleaned IP,
 * then refuses the connection with a formatted kick message if an active ban applies. Bans are
 * looked up by UUID first and, if none is found and IP banning is enabled, by IP address.
 */
package net.altelor.velocity.listener;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.LoginEvent;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.altelor.core.AlteLorCore;
import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class LoginListener {

    /**
     * Set once by the constructor; onLogin reaches the core through its static instance instead.
     */
    private final AlteLorVelocity plugin;

    public LoginListener(AlteLorVelocity plugin) {
        this.plugin = plugin;
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        AlteLorCore core = AlteLorCore.getInstance();
        // With no core instance loaded, every login is allowed and nothing is saved.
        if (core == null) return;

        UUID uuid = event.getPlayer().getUniqueId();
        String name = event.getPlayer().getUsername();

        InetSocketAddress remoteAddr = event.getPlayer().getRemoteAddress();
        String rawIP = (remoteAddr != null && remoteAddr.getAddress() != null)
                ? remoteAddr.getAddress().getHostAddress() : "0.0.0.0";
        String ip = IPUtil.cleanIP(rawIP);

        // Save player info
        core.getPlayerManager().savePlayer(uuid, name, ip);

        // Check for bans
        Ban ban = core.getBanManager().getActiveBan(uuid);
        // The IP ban is checked only when no UUID ban exists and general.ip-banning is true, which
        // is the default when the key is unset.
        if (ban == null && core.getConfigManager().getBoolean("general.ip-banning", true)) {
            ban = core.getBanManager().getActiveIPBan(ip);
        }

        // This is reached after savePlayer, so a banned player's name and IP are still recorded.
        if (ban != null) {
            // The {appeal-url} placeholder is filled in after punishment formatting, and the login
            // is refused with the resulting text as the reason.
            String msg = core.getMessageManager().formatPunishment("ban.kick-message", ban)
                    .replace("{appeal-url}", core.getMessageManager().get("appeal-url"));
            Component component = LegacyComponentSerializer.legacySection().deserialize(ColorUtil.translate(msg));
            event.setResult(ResultedEvent.ComponentResult.denied(component));
        }
    }
}
