/*
 * Bans an IP address given either directly or through a player name. A valid IP argument is used
 * as is. For an online player, the address comes from ProtectCord's real-IP lookup when that hook
 * exists, and otherwise from the connection. For an offline name, the IP stored for the player
 * resolved by resolvePlayer is used. An optional duration and reason follow. After the ban manager
 * records the IP ban, each online player whose resolved IP matches is kicked, and the ban is
 * announced publicly or, when silent, only to altelor.notify holders.
 */
package net.altelor.folia.command;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.core.util.IPUtil;
import net.altelor.core.util.TimeUtil;
import net.altelor.folia.AlteLorFolia;
import net.altelor.folia.compat.FoliaVersionAdapter;
import net.altelor.folia.hook.ProtectCordHook;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanIPCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.ban.ip")) return true;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/banip <player|ip> [duration] [reason]"));
            return true;
        }

        String ip;
        // When the argument is an IP, playerName keeps that raw text, so the broadcast shows the
        // IP in the player slot.
        String playerName = args[0];

        if (IPUtil.isValidIP(args[0])) {
            ip = args[0];
        } else {
            // This lookup needs the full player name. Any name that doesn't match an online player
            // falls through to resolvePlayer.
            Player online = Bukkit.getPlayerExact(args[0]);

            if (online != null) {
                ProtectCordHook pcHookLookup = AlteLorFolia.getInstance().getProtectCordHook();
                InetSocketAddress onlineAddr = online.getAddress();
                String rawOnlineIP = onlineAddr != null && onlineAddr.getAddress() != null
                    ? onlineAddr.getAddress().getHostAddress() : "0.0.0.0";
                if (pcHookLookup != null) {
                    String real = pcHookLookup.getRealIP(online.getUniqueId());
                    // ProtectCord's real IP for the UUID wins over the socket address when the
                    // hook returns one. Both go through IPUtil.cleanIP, so they take the same form
                    // as the addresses compared in the kick loop below.
                    ip = real != null ? IPUtil.cleanIP(real) : IPUtil.cleanIP(rawOnlineIP);
                } else {
                    ip = IPUtil.cleanIP(rawOnlineIP);
                }
                playerName = online.getName();
            } else {
                ResolvedPlayer rp = resolvePlayer(sender, args[0]);
                // An offline player who has no recorded IP can't be banned by address, so the
                // command stops here.
                if (rp == null || rp.ip == null) return true;
                ip = rp.ip;
                playerName = rp.name;
            }
        }

        // The second argument counts as a duration when TimeUtil.parse gives a value above 0 or it
        // is "perm"; otherwise it starts the reason. Example: "/banip Steve 7d grief" gives reason
        // "grief", and "/banip Steve grief" keeps duration -1.
        int offset = 1;
        long duration = -1;
        if (args.length > 1) {
            long parsed = TimeUtil.parse(args[1]);
            if (parsed > 0 || args[1].equalsIgnoreCase("perm")) { duration = parsed; offset = 2; }
        }

        String reason = args.length > offset ? String.join(" ", Arrays.copyOfRange(args, offset, args.length)) : msg().get("ban.ip-default-reason");
        boolean silent = false;
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = sender.hasPermission("altelor.ban.silent");
        }

        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        Ban ban = core().getBanManager().banIP(ip, reason, sender.getName(), operatorUUID, getServer(), duration, silent);

        // A null result is reported as already banned, with the IP filling the player slot, and no
        // one is kicked.
        if (ban == null) {
            send(sender, msg().format("ban.already-banned", "player", ip));
            return true;
        }

        ProtectCordHook pcHook = AlteLorFolia.getInstance().getProtectCordHook();
        // Every online player's IP is resolved the same way as above: ProtectCord first, then the
        // socket address, then cleaned. This makes the string comparison with ip consistent. Every
        // player sharing the address is kicked, not only the named one.
        for (Player p : Bukkit.getOnlinePlayers()) {
            String pIP;
            if (pcHook != null) {
                String real = pcHook.getRealIP(p.getUniqueId());
                InetSocketAddress pa = p.getAddress();
                String pRaw = pa != null && pa.getAddress() != null
                    ? pa.getAddress().getHostAddress() : "0.0.0.0";
                pIP = real != null ? IPUtil.cleanIP(real) : IPUtil.cleanIP(pRaw);
            } else {
                InetSocketAddress pa = p.getAddress();
                pIP = IPUtil.cleanIP(pa != null && pa.getAddress() != null
                    ? pa.getAddress().getHostAddress() : "0.0.0.0");
            }
            if (pIP.equals(ip)) {
                String kickMsg = msg().formatPunishment("ban.kick-message", ban).replace("{appeal-url}", msg().get("appeal-url"));
                FoliaVersionAdapter.kick(p, kickMsg);
            }
        }

        send(sender, msg().format("ban.banned", "player", ip));

        // Unlike BanCommand, the broadcast is assembled from explicit fields, with the duration
        // rendered by TimeUtil.formatDuration.
        if (!silent) {
            String broadcast = msg().format("ban.ip-broadcast", "player", playerName, "ip", ip,
                "operator", sender.getName(), "reason", reason,
                "duration", TimeUtil.formatDuration(duration));
            for (Player p : Bukkit.getOnlinePlayers()) FoliaVersionAdapter.sendMessage(p, broadcast);
        } else {
            String broadcast = msg().format("ban.ip-broadcast-silent", "player", playerName, "ip", ip,
                "operator", sender.getName(), "reason", reason,
                "duration", TimeUtil.formatDuration(duration));
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("altelor.notify")) FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        // The second-argument suggestions match the forms the duration parsing above accepts.
        if (args.length == 2) return Arrays.asList("1h", "1d", "7d", "perm");
        return Collections.emptyList();
    }
}
