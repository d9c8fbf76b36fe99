/*
 * Removes a mute from a resolved player, first by UUID and then, if nothing was removed, by the
 * player's known IP. There is no exemption check, and the single combined result picks the unmuted
 * or not-muted message.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;

public class UnmuteVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.unmute")) return;
        if (args.length < 1) {
            send(source, msg().format("error.usage", "usage", "/unmute <player>"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        boolean removed = core().getMuteManager().unmute(target.uuid, opName, operatorUUID, null);
        // unmuteIP is skipped once the UUID unmute succeeds, and also when resolvePlayer found no
        // IP for the target.
        if (!removed && target.ip != null) {
            removed = core().getMuteManager().unmuteIP(target.ip, opName, operatorUUID, null);
        }

        send(source, removed
                ? msg().format("mute.unmuted", "player", target.name)
                : msg().format("mute.not-muted", "player", target.name));
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.unmute");
    }
}
