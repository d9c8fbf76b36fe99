/*
 * Removes one warning by its numeric id. The id comes from the second argument, while the player
 * name in the first argument is only echoed in the success message and is not looked up or checked
 * against the warning.
 */
package net.altelor.bungee.command;

import java.util.UUID;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class UnwarnCommand extends BaseBungeeCommand {
    public UnwarnCommand() { super("unwarn", "altelor.warn.remove"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.warn.remove")) return;
        // Both the name and the id are required; with fewer than two arguments only usage is
        // shown.
        if (args.length < 2) { send(sender, msg().format("error.usage", "usage", "/unwarn <player> <id>")); return; }
        int warnId;
        // A non-numeric id gets the usage line again rather than a separate error.
        try { warnId = Integer.parseInt(args[1]); }
        catch (NumberFormatException e) { send(sender, msg().format("error.usage", "usage", "/unwarn <player> <id>")); return; }
        UUID operatorUUID = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;
        boolean removed = core().getWarnManager().removeWarning(warnId, sender.getName(), operatorUUID);
        // The failure message names only the id, since no player was resolved.
        if (!removed)
            send(sender, msg().format("warn.not-warned", "id", String.valueOf(warnId)));
        else
            send(sender, msg().format("warn.unwarned", "player", args[0], "id", String.valueOf(warnId)));
    }
}
