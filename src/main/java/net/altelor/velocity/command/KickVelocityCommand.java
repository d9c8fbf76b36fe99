/*
 * Kicks an online player named in the first argument, recording the kick through the core kick
 * manager before disconnecting them. The record is created first, so a null result leaves the
 * player connected and reports a database error to the issuer. The disconnect screen is built from
 * the stored Kick, and the issuer then gets a confirmation.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Kick;
import net.altelor.velocity.AlteLorVelocity;

public class KickVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.kick")) return;
        if (args.length < 1) {
            send(source, msg().format("error.usage", "usage", "/kick <player> [reason]"));
            return;
        }

        // The lookup covers only players connected to the proxy, so an offline name ends here with
        // the not-found message instead of going through resolvePlayer.
        Player target = AlteLorVelocity.getInstance().getProxy().getPlayer(args[0]).orElse(null);
        if (target == null) {
            send(source, msg().format("error.player-not-found", "player", args[0]));
            return;
        }
        if (checkExempt(source, target.getUsername(), "altelor.exempt.kick", target)) return;

        String reason = args.length > 1
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : msg().get("kick.default-reason");

        // Console and other non-player sources have no UUID and are recorded under the name
        // "Console".
        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";
        InetSocketAddress remoteAddr = target.getRemoteAddress();
        String ip = (remoteAddr != null && remoteAddr.getAddress() != null)
                ? remoteAddr.getAddress().getHostAddress() : "0.0.0.0";

        Kick kick = core().getKickManager().kick(
                target.getUniqueId(), target.getUsername(), ip, reason, opName, operatorUUID, getServer(), false, null);

        if (kick == null) {
            send(source, msg().format("error.database-error"));
            return;
        }

        target.disconnect(toComponent(msg().formatPunishment("kick.kick-message", kick)));
        send(source, msg().format("kick.kicked", "player", target.getUsername()));
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.kick");
    }
}
