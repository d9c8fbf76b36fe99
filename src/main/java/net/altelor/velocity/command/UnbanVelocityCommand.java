/*
 * Removes a ban from a player found by resolvePlayer, trying the UUID ban first and then an IP ban
 * on the player's known address. There is no exemption check, and only the combined result is
 * reported to the issuer.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;

public class UnbanVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.unban")) return;
        if (args.length < 1) {
            send(source, msg().format("error.usage", "usage", "/unban <player>"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        boolean removed = core().getBanManager().unban(target.uuid, opName, operatorUUID, null);
        // unbanIP is not called when the UUID unban succeeds. It is also skipped when
        // resolvePlayer found no IP for the target.
        if (!removed && target.ip != null) {
            removed = core().getBanManager().unbanIP(target.ip, opName, operatorUUID);
        }

        send(source, removed
                ? msg().format("ban.unbanned", "player", target.name)
                : msg().format("ban.not-banned", "player", target.name));
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.unban");
    }
}
