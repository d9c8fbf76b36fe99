/*
 * Temporarily mutes a resolved player, as /mute does, except that the duration comes from the
 * second argument and the reason from the third onward. A failure at permission, usage, resolve,
 * exemption or duration ends the command before anything is stored. A stored mute is confirmed to
 * the issuer, then broadcast, or sent only to altelor.notify holders when silent. Unlike /tempban,
 * this command neither disconnects nor messages an online target.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Mute;
import net.altelor.core.util.TimeUtil;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;

public class TempMuteVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.mute.temp")) return;
        if (args.length < 2) {
            send(source, msg().format("error.usage", "usage", "/tempmute <player> <duration> [reason]"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;
        if (checkExempt(source, target.name, "altelor.exempt.mute", target.online)) return;

        // Only -1 is rejected; any other parsed value becomes the mute duration.
        long duration = TimeUtil.parse(args[1]);
        if (duration == -1) {
            send(source, msg().format("error.invalid-duration", "input", args[1]));
            return;
        }

        // For example, "/tempmute Steve <duration> -s spam" yields "-s spam" here, and then "spam"
        // once the prefix is stripped below.
        String reason = args.length > 2
                ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                : msg().get("mute.temp-default-reason");

        boolean silent = false;
        // Gated by altelor.mute.silent, the same node as /mute. Without it the prefix is still
        // dropped and the mute is broadcast.
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = source.hasPermission("altelor.mute.silent");
        }

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        Mute mute = core().getMuteManager().mute(target.uuid, target.name, target.ip, reason,
                opName, operatorUUID, getServer(), duration, silent, null);

        // A null result is reported as already muted.
        if (mute == null) {
            send(source, msg().format("mute.already-muted", "player", target.name));
            return;
        }

        send(source, msg().format("mute.muted", "player", target.name));
        if (!silent) {
            broadcast(msg().formatPunishment("mute.broadcast", mute));
        } else {
            Component silentComp = toComponent(msg().formatPunishment("mute.broadcast-silent", mute));
            // Silent notices reach only online players who have altelor.notify.
            AlteLorVelocity.getInstance().getProxy().getAllPlayers().stream()
                    .filter(p -> p.hasPermission("altelor.notify"))
                    .forEach(p -> p.sendMessage(silentComp));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.mute.temp");
    }
}
