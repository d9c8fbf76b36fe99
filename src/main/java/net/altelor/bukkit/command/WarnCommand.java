/*
 * Warns a player for /warn. The target passes the shared checks against self and
 * altelor.exempt.warn, the reason and -s flag are parsed, and the warning is stored with duration
 * -1. An online target receives the warning with its current active count, the sender is told, and
 * the warning is announced.
 */
package net.altelor.bukkit.command;

import net.altelor.core.model.Warning;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /warn <player> [-s] [reason]; the core applies warnings.auto-punish. */
public class WarnCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.warn")) return true;
        if (args.length < 1) return usage(sender, "/warn <player> [reason]");

        ResolvedPlayer target = target(sender, args[0], "altelor.exempt.warn");
        if (target == null) return true;
        Reason reason = reason(sender, args, 1, "warn.default-reason", "altelor.warn.silent");

        Warning warn = core().getWarnManager().warn(target.uuid, target.name, target.ip, reason.text(),
                sender.getName(), operatorUUID(sender), getServer(), -1, reason.silent());
        // A null result stops here, before any message goes to the target or the server.
        if (warn == null) {
            send(sender, msg().format("error.database-error"));
            return true;
        }
        // Read after the new warning is stored, so it counts it.
        int warnCount = core().getWarnManager().countActiveWarnings(target.uuid);
        if (target.online != null) {
            // Only an online target is told. The message may span several lines, and each is sent
            // separately.
            sendLines(target.online, msg().format("warn.received", "operator", sender.getName(),
                    "reason", reason.text(), "count", String.valueOf(warnCount)));
        }
        send(sender, msg().format("warn.warned", "player", target.name));
        broadcast(msg().formatPunishment(reason.silent() ? "warn.broadcast-silent" : "warn.broadcast", warn), reason.silent());
        return true;
    }
}
