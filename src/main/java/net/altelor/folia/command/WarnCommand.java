/*
 * Issues a warning. After permission, argument, self-target and exemption checks, it records the
 * warning through the warn manager. If the target is online, it then sends them a notice with
 * their active warning count. Last, it confirms to the sender and broadcasts to everyone, or only
 * to altelor.notify holders when silent.
 */
package net.altelor.folia.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Warning;
import net.altelor.folia.compat.FoliaVersionAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarnCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.warn")) return true;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/warn <player> [reason]")); return true; }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        // Console senders skip this because only Player senders have a UUID to compare.
        if (sender instanceof Player && ((Player) sender).getUniqueId().equals(target.uuid)) { send(sender, msg().format("error.self-punish")); return true; }
        if (checkExempt(sender, target.name, "altelor.exempt.warn", target.online)) return true;

        // Words after the name are rejoined, e.g. [Steve, -s, spam] gives "-s spam", reduced below
        // to "spam".
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : msg().get("warn.default-reason");
        boolean silent = false;
        // The "-s " prefix is always removed, but the warning is only silent when the sender has
        // altelor.warn.silent.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.warn.silent"); }
        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        // Passes -1 as the duration; unlike the mute and ban commands, a null result is reported
        // as a database error.
        Warning warn = core().getWarnManager().warn(target.uuid, target.name, target.ip, reason, sender.getName(), operatorUUID, getServer(), -1, silent);
        if (warn == null) { send(sender, msg().format("error.database-error")); return true; }

        // Queried only after warn() returns, and used only as the count in the target's notice.
        int warnCount = core().getWarnManager().countActiveWarnings(target.uuid);
        if (target.online != null) {
            // Built from the sender's name and the already-stripped reason rather than from the
            // stored warning.
            String received = msg().format("warn.received", "operator", sender.getName(), "reason", reason, "count", String.valueOf(warnCount));
            // The formatted text is split on newlines so each line reaches the target as its own
            // message.
            for (String line : received.split("\n")) {
                FoliaVersionAdapter.sendMessage(target.online, line);
            }
        }
        send(sender, msg().format("warn.warned", "player", target.name));
        if (!silent) {
            String broadcast = msg().formatPunishment("warn.broadcast", warn);
            for (Player p : Bukkit.getOnlinePlayers()) {
                FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        } else {
            // Only players with altelor.notify receive the silent variant.
            String broadcast = msg().formatPunishment("warn.broadcast-silent", warn);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("altelor.notify")) FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        return Collections.emptyList();
    }
}
