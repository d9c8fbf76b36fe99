package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.core.util.IPUtil;
import net.altelor.core.util.TimeUtil;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;

/**
 * Bans an IP that comes either straight from the first argument or from a player's address, then
 * disconnects every online player on that IP.
 */
public class BanIPVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.ban.ip")) return;
        if (args.length < 1) { send(source, msg().format("error.usage", "usage", "/banip <player|ip> [duration] [reason]")); return; }

        String ip;
        String playerName = args[0];

        // A valid IP literal is taken before any player name, so playerName stays the raw IP text
        // in the broadcast.
        if (IPUtil.isValidIP(args[0])) {
            ip = args[0];
        } else {
            Player online = AlteLorVelocity.getInstance().getProxy().getPlayer(args[0]).orElse(null);
            if (online != null) {
                InetSocketAddress ra = online.getRemoteAddress();
                ip = ra != null && ra.getAddress() != null ? IPUtil.cleanIP(ra.getAddress().getHostAddress()) : "0.0.0.0";
                playerName = online.getUsername();
            } else {
                ResolvedPlayer rp = resolvePlayer(source, args[0]);
                // resolvePlayer has already told the sender about an unknown name. A stored player
                // with no recorded IP is not banned.
                if (rp == null || rp.ip == null) return;
                ip = rp.ip;
                playerName = rp.name;
            }
        }

        // The second argument counts as a duration only if it parses to a positive value or is
        // "perm"; otherwise it starts the reason. "/banip Steve 7d spam" takes "7d" as the
        // duration, while "/banip Steve spam" keeps -1 and the reason "spam".
        int offset = 1;
        long duration = -1;
        if (args.length > 1) {
            long parsed = TimeUtil.parse(args[1]);
            if (parsed > 0 || args[1].equalsIgnoreCase("perm")) { duration = parsed; offset = 2; }
        }
        String reason = args.length > offset ? String.join(" ", Arrays.copyOfRange(args, offset, args.length)) : msg().get("ban.ip-default-reason");

        boolean silent = false;
        // A leading "-s " is always removed from the reason, but the ban is silent only if the
        // sender holds altelor.ban.silent.
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = source.hasPermission("altelor.ban.silent");
        }

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String operatorName = source instanceof Player ? ((Player) source).getUsername() : "Console";
        Ban ban = core().getBanManager().banIP(ip, reason, operatorName, operatorUUID, getServer(), duration, silent);
        // A null result from banIP is reported as already banned.
        if (ban == null) { send(source, msg().format("ban.already-banned", "player", ip)); return; }

        // Disconnect all players on this IP
        AlteLorVelocity.getInstance().getProxy().getAllPlayers().stream()
                .filter(p -> {
                    InetSocketAddress pa = p.getRemoteAddress();
                    // Each address goes through cleanIP before the comparison, the same way ip was
                    // built for online targets.
                    return pa != null && pa.getAddress() != null && IPUtil.cleanIP(pa.getAddress().getHostAddress()).equals(ip);
                })
                .forEach(p -> {
                    p.disconnect(toComponent(msg().formatPunishment("ban.kick-message", ban)
                            .replace("{appeal-url}", msg().get("appeal-url"))));
                });

        send(source, msg().format("ban.banned", "player", ip));
        if (!silent) {
            broadcast(msg().format("ban.ip-broadcast",
                    "player", playerName, "ip", ip, "operator", operatorName,
                    "reason", reason, "duration", TimeUtil.formatDuration(duration)));
        } else {
            Component silentComp = toComponent(msg().format("ban.ip-broadcast-silent",
                    "player", playerName, "ip", ip, "operator", operatorName,
                    "reason", reason, "duration", TimeUtil.formatDuration(duration)));
            // Silent bans are announced only to players with altelor.notify.
            AlteLorVelocity.getInstance().getProxy().getAllPlayers().stream()
                    .filter(p -> p.hasPermission("altelor.notify"))
                    .forEach(p -> p.sendMessage(silentComp));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) { return invocation.source().hasPermission("altelor.ban.ip"); }

    @Override
    public List<String> suggest(Invocation invocation) {
        if (invocation.arguments().length == 2) return Arrays.asList("1h","1d","7d","perm");
        return Collections.emptyList();
    }
}
