/*
 * Lifts an IP ban for the address given as the first argument, recording the issuer's name and,
 * for players, their UUID; any extra arguments are ignored. The address string goes to the ban
 * manager unchanged. The boolean result picks the unbanned or not-banned message, with the address
 * filling the "player" placeholder.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

public class UnbanIPVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.unban.ip")) return;
        if (args.length < 1) {
            send(source, msg().format("error.usage", "usage", "/unbanip <ip>"));
            return;
        }

        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";
        boolean removed = core().getBanManager().unbanIP(args[0], opName,
                source instanceof Player ? ((Player) source).getUniqueId() : null);

        send(source, removed
                ? msg().format("ban.unbanned", "player", args[0])
                : msg().format("ban.not-banned", "player", args[0]));
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.unban.ip");
    }
}
