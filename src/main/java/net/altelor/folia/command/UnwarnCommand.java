/*
 * Removes a single warning by its numeric id through the warn manager and tells the sender whether
 * it was removed. The player argument is required but serves only as text in the success message.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnwarnCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.warn.remove")) return true;
        if (args.length < 2) { send(sender, msg().format("error.usage", "usage", "/unwarn <player> <id>")); return true; }

        int warnId;
        // A non-numeric id gets the same usage message as missing arguments.
        try { warnId = Integer.parseInt(args[1]); } catch (NumberFormatException e) { send(sender, msg().format("error.usage", "usage", "/unwarn <player> <id>")); return true; }

        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        // Removal is keyed on the id alone; the player argument is never resolved or matched
        // against the warning.
        boolean removed = core().getWarnManager().removeWarning(warnId, sender.getName(), operatorUUID);
        if (!removed) send(sender, msg().format("warn.not-warned", "id", String.valueOf(warnId)));
        else send(sender, msg().format("warn.unwarned", "player", args[0], "id", String.valueOf(warnId)));
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        return Collections.emptyList();
    }
}
