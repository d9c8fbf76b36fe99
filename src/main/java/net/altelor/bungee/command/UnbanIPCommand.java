/*
 * Lifts an IP ban for the address given as the first argument and reports whether anything was
 * removed.
 */
package net.altelor.bungee.command;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class UnbanIPCommand extends BaseBungeeCommand {
    public UnbanIPCommand() { super("unbanip", "altelor.unban.ip"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.unban.ip")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/unbanip <ip>")); return; }
        // The argument goes to unbanIP as typed; the console has no operator UUID.
        boolean removed = core().getBanManager().unbanIP(args[0], sender.getName(),
                sender instanceof ProxiedPlayer p ? p.getUniqueId() : null);
        // No player is resolved here, so the reply fills its player placeholder with the address
        // exactly as typed.
        send(sender, removed
                ? msg().format("ban.unbanned", "player", args[0])
                : msg().format("ban.not-banned", "player", args[0]));
    }
}
