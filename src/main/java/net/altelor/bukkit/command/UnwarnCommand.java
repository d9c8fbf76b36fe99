/*
 * Parses the second argument as the warning id and asks the warn manager to remove it, recording
 * the sender's name and UUID. The outcome picks one of two messages.
 */
package net.altelor.bukkit.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /unwarn <player> <id>: removes a warning by its id; the player name is only shown. */
public class UnwarnCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.warn.remove")) return true;
        if (args.length < 2) return usage(sender, "/unwarn <player> <id>");

        int warnId;
        // A non-numeric id, such as "abc", resends the usage line instead of an error.
        try { warnId = Integer.parseInt(args[1]); } catch (NumberFormatException e) { return usage(sender, "/unwarn <player> <id>"); }

        boolean removed = core().getWarnManager().removeWarning(warnId, sender.getName(), operatorUUID(sender));
        if (!removed) send(sender, msg().format("warn.not-warned", "id", String.valueOf(warnId)));
        else send(sender, msg().format("warn.unwarned", "player", args[0], "id", String.valueOf(warnId)));
        return true;
    }
}
