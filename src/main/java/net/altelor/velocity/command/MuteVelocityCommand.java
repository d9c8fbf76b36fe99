/*
 * Mutes a player found by resolvePlayer, and an optional "-s " prefix on the reason can make the
 * mute silent. The steps run in order (permission, usage, resolve, exemption, then the mute), and
 * each returns early on failure. A stored mute is confirmed to the issuer and then broadcast, or
 * sent only to notify holders.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Mute;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;

public class MuteVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.mute")) return;
        if (args.length < 1) {
            send(source, msg().format("error.usage", "usage", "/mute <player> [reason]"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;
        // target.online goes to the exemption check and may be null when the target is offline.
        if (checkExempt(source, target.name, "altelor.exempt.mute", target.online)) return;

        String reason = args.length > 1
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : msg().get("mute.default-reason");

        // "/mute Steve -s spam" gives the reason "spam". The mute is silent only with
        // altelor.mute.silent; otherwise the prefix is still dropped and the mute is broadcast.
        boolean silent = false;
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = source.hasPermission("altelor.mute.silent");
        }

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        // The duration is -1 here, where /tempmute passes a parsed duration.
        Mute mute = core().getMuteManager().mute(target.uuid, target.name, target.ip, reason,
                opName, operatorUUID, getServer(), -1, silent, null);

        // A null result is reported as "already muted", not as a database error.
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
        return invocation.source().hasPermission("altelor.mute");
    }
}
