/*
 * Issues a warning to a resolved player and stores it through the warn manager. An online target
 * is told directly, along with their active warning count, and the issuer is then confirmed and
 * the warning announced. The checks run permission, usage, resolve and exemption before anything
 * is stored, and a null stored warning ends with a database-error message. Silent warnings go only
 * to players holding altelor.notify.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Warning;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;

public class WarnVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.warn")) return;
        if (args.length < 1) {
            send(source, msg().format("error.usage", "usage", "/warn <player> [reason]"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;
        if (checkExempt(source, target.name, "altelor.exempt.warn", target.online)) return;

        // When only the player is given, the reason comes from the warn.default-reason message.
        String reason = args.length > 1
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : msg().get("warn.default-reason");

        // "/warn Steve -s spam" becomes reason "spam" and is silent only with
        // altelor.warn.silent. Otherwise the prefix is dropped and the warning is broadcast.
        boolean silent = false;
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = source.hasPermission("altelor.warn.silent");
        }

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        // The duration is -1, as in /mute.
        Warning warning = core().getWarnManager().warn(target.uuid, target.name, target.ip, reason,
                opName, operatorUUID, getServer(), -1, silent);

        if (warning == null) {
            send(source, msg().format("error.database-error"));
            return;
        }

        // Offline targets get no direct message. The count is queried only for online targets,
        // after warn() has returned.
        if (target.online != null) {
            int count = core().getWarnManager().countActiveWarnings(target.uuid);
            // The "reason" placeholder gets the reason after any "-s " prefix was stripped. The
            // "operator" value follows the same player-or-"Console" rule as opName.
            target.online.sendMessage(toComponent(msg().format("warn.received",
                    "operator", (source instanceof Player ? ((Player) source).getUsername() : "Console"),
                    "reason", reason, "count", String.valueOf(count))));
        }

        send(source, msg().format("warn.warned", "player", target.name));
        if (!silent) {
            broadcast(msg().formatPunishment("warn.broadcast", warning));
        } else {
            Component silentComp = toComponent(msg().formatPunishment("warn.broadcast-silent", warning));
            // Silent notices reach only online players who have altelor.notify.
            AlteLorVelocity.getInstance().getProxy().getAllPlayers().stream()
                    .filter(p -> p.hasPermission("altelor.notify"))
                    .forEach(p -> p.sendMessage(silentComp));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.warn");
    }
}
