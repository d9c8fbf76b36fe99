/*
 * Handles /banip <player|ip> [duration] [reason]: takes a literal IP or the resolved player's IP,
 * reads an optional duration and reason, and stores an IP ban. It then disconnects every connected
 * player whose address, resolved the same way as in resolvePlayer, equals the banned string.
 * Finally it announces the ban publicly or, if silent, to altelor.notify holders.
 */
package net.altelor.bungee.command;

import java.net.InetSocketAddress;
import java.util.Arrays;

import net.altelor.bungee.AlteLorBungee;
import net.altelor.bungee.hook.ProtectCordBungeeHook;
import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BanIPCommand extends BaseBungeeCommand {

    public BanIPCommand() {
        super("banip", "altelor.ban.ip");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.ban.ip")) return;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/banip <player|ip> [duration] [reason]"));
            return;
        }

        String ip;
        String playerName = args[0];

        // A literal IP is used exactly as typed, not cleaned, and the announcement then names the
        // argument itself as the player.
        if (IPUtil.isValidIP(args[0])) {
            ip = args[0];
        } else {
            ResolvedPlayer target = resolvePlayer(sender, args[0]);
            // resolvePlayer has already reported an unknown name; a database player without a
            // recorded IP ends the command with no message.
            if (target == null || target.ip == null) return;
            ip = target.ip;
            playerName = target.name;
        }

        // offset is where the reason words start: 1 with no duration, 2 after a duration.
        int offset = 1;
        // -1 is kept when no duration argument is recognised.
        long duration = -1;
        if (args.length > 1) {
            // The second argument counts as a duration only if it parses to a positive value or is
            // "perm". Otherwise it becomes the first reason word and duration stays -1. E.g. for
            // args [ip, "x", "y"] where "x" does not parse, offset stays 1 and the reason is "x y".
            long parsed = TimeUtil.parse(args[1]);
            if (parsed > 0 || args[1].equalsIgnoreCase("perm")) {
                duration = parsed;
                offset = 2;
            }
        }

        // With no words left, the configured ban.ip-default-reason text is used.
        String reason = args.length > offset
                ? String.join(" ", Arrays.copyOfRange(args, offset, args.length))
                : msg().get("ban.ip-default-reason");
        boolean silent = false;

        // Same "-s " rule as /ban: the flag is always removed, but the ban is silent only with
        // altelor.ban.silent.
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = sender.hasPermission("altelor.ban.silent");
        }

        // No operator UUID is recorded for IP bans, even when a player issues them.
        Ban ban = core().getBanManager().banIP(ip, reason, sender.getName(), null, getServer(), duration, silent);

        if (ban == null) {
            send(sender, msg().format("ban.already-banned", "player", ip));
            return;
        }

        // Kick players with this IP (using real IP when available)
        final ProtectCordBungeeHook pcHook =
                AlteLorBungee.getInstance().getProtectCordHook();

        for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            InetSocketAddress pAddr = p.getAddress();
            String pRaw = (pAddr != null && pAddr.getAddress() != null)
                    ? pAddr.getAddress().getHostAddress() : "0.0.0.0";
            String pIP;
            if (pcHook != null) {
                String real = pcHook.getRealIP(p.getUniqueId());
                pIP = real != null ? IPUtil.cleanIP(real) : IPUtil.cleanIP(pRaw);
            } else {
                pIP = IPUtil.cleanIP(pRaw);
            }
            if (pIP.equals(ip)) {
                String kickMsg = ColorUtil.translate(msg().formatPunishment("ban.kick-message", ban)
                        .replace("{appeal-url}", msg().get("appeal-url")));
                p.disconnect(new TextComponent(kickMsg));
            }
        }

        // The confirmation names the IP, not the player.
        send(sender, msg().format("ban.banned", "player", ip));

        if (!silent) {
            // Built with format rather than formatPunishment, filling player, ip, operator, reason
            // and duration from local values.
            String broadcast = ColorUtil.translate(msg().format("ban.ip-broadcast",
                    "player", playerName, "ip", ip,
                    "operator", sender.getName(),
                    "reason", reason,
                    "duration", TimeUtil.formatDuration(duration)));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                p.sendMessage(new TextComponent(broadcast));
            }
        } else {
            String broadcast = ColorUtil.translate(msg().format("ban.ip-broadcast-silent",
                    "player", playerName, "ip", ip,
                    "operator", sender.getName(),
                    "reason", reason,
                    "duration", TimeUtil.formatDuration(duration)));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                if (p.hasPermission("altelor.notify"))
                    p.sendMessage(new TextComponent(broadcast));
            }
        }
    }
}
