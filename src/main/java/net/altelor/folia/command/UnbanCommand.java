/*
 * Lifts bans under two labels. "unbanip" removes an IP ban for the argument as typed. Any other
 * label resolves a player and removes the ban by UUID, falling back to an IP ban on that player's
 * known address. Both paths tell the sender whether a ban was removed.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnbanCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The label picks both the mode and the permission, matched case-insensitively, so one
        // class serves both command names.
        boolean ipUnban = label.equalsIgnoreCase("unbanip");
        String permission = ipUnban ? "altelor.unban.ip" : "altelor.unban";
        if (noPermission(sender, permission)) return true;
        // The usage text echoes the label used, e.g. "/unbanip <player|ip>".
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/" + label + " <player" + (ipUnban ? "|ip" : "") + ">")); return true; }

        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        if (ipUnban) {
            // No player resolution happens here; the reply fills the player placeholder with the
            // raw argument.
            boolean removed = core().getBanManager().unbanIP(args[0], sender.getName(), operatorUUID);
            if (!removed) send(sender, msg().format("ban.not-banned", "player", args[0]));
            else send(sender, msg().format("ban.unbanned", "player", args[0]));
        } else {
            ResolvedPlayer target = resolvePlayer(sender, args[0]);
            if (target == null) return true;
            boolean removed = core().getBanManager().unban(target.uuid, sender.getName(), operatorUUID, null);
            // The IP fallback runs only when no UUID ban was removed and the resolved player has a
            // known address.
            if (!removed && target.ip != null) removed = core().getBanManager().unbanIP(target.ip, sender.getName(), operatorUUID);
            if (!removed) send(sender, msg().format("ban.not-banned", "player", target.name));
            else send(sender, msg().format("ban.unbanned", "player", target.name));
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        return Collections.emptyList();
    }
}
