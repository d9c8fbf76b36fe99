/*
 * Handles /ban and supplies ban(), which TempBanCommand reuses with its own duration. The flow is
 * the permission check, then the target checks (resolved, not self, not exempt), then reason
 * parsing with the optional -s flag, then storing through the ban manager. Only a stored ban kicks
 * an online target and is announced.
 */
package net.altelor.bukkit.command;

import net.altelor.core.model.Ban;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /ban <player> [-s] [reason]: a permanent ban; an online target is kicked. */
public class BanCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.ban")) return true;
        if (args.length < 1) return usage(sender, "/ban <player> [reason]");

        ResolvedPlayer target = target(sender, args[0], "altelor.exempt.ban");
        // -1L makes the ban permanent. The reason starts at the second argument, so "/ban Steve -s
        // griefing" stores "griefing", silently only when the sender holds altelor.ban.silent.
        if (target != null) ban(sender, target, -1L, reason(sender, args, 1, "ban.default-reason", "altelor.ban.silent"));
        return true;
    }

    /** Bans for duration (-1 = permanent); a null result (cancelled or failed) reads "already banned". */
    protected void ban(CommandSender sender, ResolvedPlayer target, long duration, Reason reason) {
        Ban ban = core().getBanManager().ban(target.uuid, target.name, target.ip, reason.text(),
                sender.getName(), operatorUUID(sender), getServer(), duration, reason.silent(), null);
        if (ban == null) {
            send(sender, msg().format("ban.already-banned", "player", target.name));
            return;
        }
        if (target.online != null) kickBanned(target.online, ban);
        send(sender, msg().format("ban.banned", "player", target.name));
        broadcast(msg().formatPunishment(reason.silent() ? "ban.broadcast-silent" : "ban.broadcast", ban), reason.silent());
    }
}
