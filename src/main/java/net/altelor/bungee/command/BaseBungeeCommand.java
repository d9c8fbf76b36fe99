/*
 * Supplies the shared helpers every proxy command uses: access to the core singleton and its
 * message manager, multi-line colored sending, the permission and exemption guards, and resolving
 * a player name to a UUID, name and IP. Commands call noPermission first, then resolvePlayer, and
 * stop when it returns null, since it has already told the sender. Online players take priority
 * over database records, and their IP comes from the ProtectCord hook when it answers.
 */
package net.altelor.bungee.command;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.altelor.bungee.AlteLorBungee;
import net.altelor.bungee.hook.ProtectCordBungeeHook;
import net.altelor.core.AlteLorCore;
import net.altelor.core.api.PlayerManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Base class for all BungeeCord commands — provides common helpers.
 */
public abstract class BaseBungeeCommand extends Command {

    protected BaseBungeeCommand(String name) {
        super(name);
    }

    /**
     * The permission passed here goes to the proxy's Command; each subclass also checks it itself
     * through noPermission.
     */
    protected BaseBungeeCommand(String name, String permission, String... aliases) {
        super(name, permission, aliases);
    }

    /**
     * Fetched on every call rather than cached, so the current instance is always used.
     */
    protected AlteLorCore core() { return AlteLorCore.getInstance(); }
    protected MessageManager msg() { return core().getMessageManager(); }

    /**
     * Sends a (possibly multi-line) message. Splits on '\n' and sends each line
     * as a separate TextComponent.
     */
    protected void send(CommandSender sender, String message) {
        // Color codes are translated before splitting, so each line is sent already colored.
        for (String line : ColorUtil.translate(message).split("\n")) {
            sender.sendMessage(new TextComponent(line));
        }
    }

    /**
     * Returns true after sending the error, so callers can return in one line.
     */
    protected boolean noPermission(CommandSender sender, String permission) {
        if (!sender.hasPermission(permission)) {
            send(sender, msg().format("error.no-permission"));
            return true;
        }
        return false;
    }

    /**
     * Returns true only for an online target holding the exempt permission; offline targets are
     * never exempt.
     */
    protected boolean checkExempt(CommandSender sender, String targetName,
                                  String exemptPermission, ProxiedPlayer targetOnline) {
        if (targetOnline != null && targetOnline.hasPermission(exemptPermission)) {
            send(sender, msg().format("error.player-exempt", "player", targetName));
            return true;
        }
        return false;
    }

    /**
     * Resolves a name to (UUID, IP, name) from online players or the database;
     * returns null if the player is unknown.
     * Uses ProtectCord real IP when available for online players.
     */
    protected ResolvedPlayer resolvePlayer(CommandSender sender, String name) {
        // An online match wins even when the database also has the name.
        ProxiedPlayer online = ProxyServer.getInstance().getPlayer(name);
        if (online != null) {
            // Resolve real IP via ProtectCord if available
            ProtectCordBungeeHook pcHook =
                    AlteLorBungee.getInstance().getProtectCordHook();
            InetSocketAddress rawAddr = online.getAddress();
            String baseIP = (rawAddr != null && rawAddr.getAddress() != null)
                    ? rawAddr.getAddress().getHostAddress() : "0.0.0.0";
            String ip;
            // The hook's real IP is preferred, and either value is cleaned so it has the same form
            // LoginListener saves.
            if (pcHook != null) {
                String real = pcHook.getRealIP(online.getUniqueId());
                ip = real != null ? IPUtil.cleanIP(real)
                                  : IPUtil.cleanIP(baseIP);
            } else {
                ip = IPUtil.cleanIP(baseIP);
            }
            return new ResolvedPlayer(online.getUniqueId(), online.getName(), ip, online);
        }

        PlayerManager pm = core().getPlayerManager();
        FluxPlayer fp = pm.getPlayerByName(name);
        if (fp != null) {
            // Database players come back with no online handle, and their IP is whatever was
            // recorded, which may be null.
            return new ResolvedPlayer(fp.getUUID(), fp.getName(), fp.getIp(), null);
        }

        // The sender is told here, so callers just return on null.
        send(sender, msg().format("error.player-not-found", "player", name));
        return null;
    }

    protected String getServer() {
        // Defaults to "Proxy" when general.server-name is not set.
        return core().getConfigManager().getString("general.server-name", "Proxy");
    }

    /**
     * Plain holder for a resolved target; online is null when the data came from the database.
     */
    protected static class ResolvedPlayer {
        public final UUID uuid;
        public final String name;
        public final String ip;
        public final ProxiedPlayer online;

        ResolvedPlayer(UUID uuid, String name, String ip, ProxiedPlayer online) {
            this.uuid = uuid;
            this.name = name;
            this.ip = ip;
            this.online = online;
        }
    }
}
