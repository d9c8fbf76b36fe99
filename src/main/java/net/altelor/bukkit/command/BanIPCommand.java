package net.altelor.bukkit.command;

import java.util.Arrays;
import java.util.List;

import net.altelor.core.model.Ban;
import net.altelor.core.util.IPUtil;
import net.altelor.core.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /banip <player|ip> [duration] [-s] [reason]: bans an IP and kicks everyone online on it. */
public class BanIPCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.ban.ip")) return true;
        if (args.length < 1) return usage(sender, "/banip <player|ip> [duration] [reason]");

        // A literal IP is used as given; a player name gives that player's IP (online: the real one).
        String ip = args[0];
        String playerName = args[0];
        if (!IPUtil.isValidIP(args[0])) {
            ResolvedPlayer target = resolvePlayer(sender, args[0]);
            if (target == null || target.ip == null) return true;
            ip = target.ip;
            playerName = target.name;
        }

        // The second argument is a duration when it parses to more than 0 or is "perm"; else it starts the reason.
        int offset = 1;
        long duration = -1;
        if (args.length > 1 && (TimeUtil.parse(args[1]) > 0 || args[1].equalsIgnoreCase("perm"))) {
            duration = TimeUtil.parse(args[1]);
            offset = 2;
        }
        Reason reason = reason(sender, args, offset, "ban.ip-default-reason", "altelor.ban.silent");

        Ban ban = core().getBanManager().banIP(ip, reason.text(), sender.getName(), operatorUUID(sender),
                getServer(), duration, reason.silent());
        if (ban == null) {
            send(sender, msg().format("ban.already-banned", "player", ip));
            return true;
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (ipOf(p).equals(ip)) kickBanned(p, ban);
        }
        send(sender, msg().format("ban.banned", "player", ip));
        broadcast(msg().format(reason.silent() ? "ban.ip-broadcast-silent" : "ban.ip-broadcast",
                "player", playerName, "ip", ip, "operator", sender.getName(), "reason", reason.text(),
                "duration", TimeUtil.formatDuration(duration)), reason.silent());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 2) return Arrays.asList("1h", "1d", "7d", "perm");
        return super.onTabComplete(sender, command, alias, args);
    }
}
