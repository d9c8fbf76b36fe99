package net.altelor.bungee.command;

import net.md_5.bungee.api.CommandSender;

public class UnbanIPCommand extends BaseBungeeCommand {
    public UnbanIPCommand() { super("unbanip", "altelor.unban.ip"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.unban.ip")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/unbanip <ip>")); return; }
        // The argument goes to unbanIP as typed, and the operator UUID is passed as null.
        boolean removed = core().getBanManager().unbanIP(args[0], sender.getName(), null);
        send(sender, removed
                ? msg().format("ban.unbanned", "player", args[0])
                : msg().format("ban.not-banned", "player", args[0]));
    }
}
