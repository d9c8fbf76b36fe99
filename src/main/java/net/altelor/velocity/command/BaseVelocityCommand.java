/*
 * Shared base for the proxy commands. It reaches the core singleton and its message manager, turns
 * legacy colour-coded text into Adventure components, and provides permission, exemption,
 * target-resolution and broadcast helpers. Subclasses call noPermission first and then
 * resolvePlayer, and stop when either signals failure, because both have already messaged the
 * sender.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.altelor.core.AlteLorCore;
import net.altelor.core.api.PlayerManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.ColorUtil;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public abstract class BaseVelocityCommand implements SimpleCommand {

    protected AlteLorCore core() { return AlteLorCore.getInstance(); }
    protected MessageManager msg() { return core().getMessageManager(); }

    /**
     * Splitting on newlines sends a multi-line message as one chat line per piece.
     */
    protected void send(CommandSource source, String message) {
        for (String line : message.split("\n")) {
            source.sendMessage(toComponent(line));
        }
    }

    /**
     * ColorUtil.translate runs first, and the section-sign legacy serializer then parses its
     * result into a component.
     */
    protected Component toComponent(String legacy) {
        return LegacyComponentSerializer.legacySection().deserialize(ColorUtil.translate(legacy));
    }

    /**
     * Returns true after sending the no-permission message when the sender lacks the permission,
     * so callers simply return on true.
     */
    protected boolean noPermission(CommandSource source, String permission) {
        if (!source.hasPermission(permission)) {
            send(source, msg().format("error.no-permission"));
            return true;
        }
        return false;
    }

    /**
     * Only online targets can be exempt: a null targetOnline always returns false.
     */
    protected boolean checkExempt(CommandSource source, String targetName, String exemptPermission, Player targetOnline) {
        if (targetOnline != null && targetOnline.hasPermission(exemptPermission)) {
            send(source, msg().format("error.player-exempt", "player", targetName));
            return true;
        }
        return false;
    }

    /** Resolves a player by name: first from online proxy players, then from the database. */
    protected ResolvedPlayer resolvePlayer(CommandSource source, String name) {
        AlteLorVelocity plugin = AlteLorVelocity.getInstance();
        Player online = plugin.getProxy().getPlayer(name).orElse(null);
        if (online != null) {
            InetSocketAddress addr = online.getRemoteAddress();
            String ip = addr != null && addr.getAddress() != null ? addr.getAddress().getHostAddress() : "0.0.0.0";
            return new ResolvedPlayer(online.getUniqueId(), online.getUsername(), ip, online);
        }
        // Fall back to database for offline players
        PlayerManager pm = core().getPlayerManager();
        FluxPlayer fp = pm.getPlayerByName(name);
        // Stored players carry their recorded IP, which callers check for null, and no Player
        // handle.
        if (fp != null) return new ResolvedPlayer(fp.getUUID(), fp.getName(), fp.getIp(), null);
        send(source, msg().format("error.player-not-found", "player", name));
        return null;
    }

    /**
     * Server name recorded with each punishment, defaulting to "Proxy".
     */
    protected String getServer() {
        return core().getConfigManager().getString("general.server-name", "Proxy");
    }

    /**
     * Converts the message once and sends the same component to every connected player, with no
     * permission filter.
     */
    protected void broadcast(String message) {
        Component comp = toComponent(message);
        AlteLorVelocity.getInstance().getProxy().getAllPlayers().forEach(p -> p.sendMessage(comp));
    }

    /** Carries resolved player target details, whether online or offline. */
    protected static class ResolvedPlayer {
        public final UUID uuid;
        public final String name;
        public final String ip;
        /**
         * Null for players found only in the database; commands use it to kick the player and to
         * check exemption.
         */
        public final Player online;
        ResolvedPlayer(UUID uuid, String name, String ip, Player online) {
            this.uuid = uuid; this.name = name; this.ip = ip; this.online = online;
        }
    }
}
