package net.altelor.bukkit.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /unban <player> and /unbanip <ip>: one class, the mode chosen by the label. */
public class UnbanCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean ipUnban = label.equalsIgnoreCase("unbanip");
        if (noPermission(sender, ipUnban ? "altelor.unban.ip" : "altelor.unban")) return true;
        if (args.length < 1) return usage(sender, "/" + label + " <player" + (ipUnban ? "|ip" : "") + ">");

        boolean removed;
        String shown = args[0];
        if (ipUnban) {
            // The argument is taken as typed, without resolving a player.
            removed = core().getBanManager().unbanIP(args[0], sender.getName(), operatorUUID(sender));
        } else {
            ResolvedPlayer target = resolvePlayer(sender, args[0]);
            if (target == null) return true;
            shown = target.name;
            removed = core().getBanManager().unban(target.uuid, sender.getName(), operatorUUID(sender), null);
            // Without a ban on the UUID, the player's IP ban is lifted, when an IP is known.
            if (!removed && target.ip != null) removed = core().getBanManager().unbanIP(target.ip, sender.getName(), operatorUUID(sender));
        }
        send(sender, msg().format(removed ? "ban.unbanned" : "ban.not-banned", "player", shown));
        return true;
    }
}
