/*
 * Bans a player by name with an optional reason through the core ban manager, then disconnects the
 * target if online and announces the ban. The announcement goes to every player, or only to
 * holders of altelor.notify when the ban is silent. A null result from the ban manager stops
 * everything after it: no kick and no announcement.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;

public class BanVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.ban")) return;
        if (args.length < 1) { send(source, msg().format("error.usage", "usage", "/ban <player> [reason]")); return; }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;
        // checkExempt only looks at online targets, so an offline player holding the exempt
        // permission can still be banned.
        if (checkExempt(source, target.name, "altelor.exempt.ban", target.online)) return;

        // Every argument after the name joins into the reason, and with none the reason is
        // "Banned.".
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Banned.";
        boolean silent = false;
        // A leading "-s " is removed whatever the sender's permissions, but the ban is silent only
        // with altelor.ban.silent.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = source.hasPermission("altelor.ban.silent"); }

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        // The duration is always -1 here, the same value the IP ban command uses when no duration
        // is given.
        Ban ban = core().getBanManager().ban(target.uuid, target.name, target.ip, reason,
            source instanceof Player ? ((Player)source).getUsername() : "Console",
            operatorUUID, getServer(), -1, silent, null);
        // A null ban is reported as already banned, and nobody is kicked or told.
        if (ban == null) { send(source, msg().format("ban.already-banned", "player", target.name)); return; }

        if (target.online != null) {
            // The {appeal-url} placeholder is filled after formatPunishment, from the appeal-url
            // message.
            String kickMsg = msg().formatPunishment("ban.kick-message", ban).replace("{appeal-url}", msg().get("appeal-url"));
            target.online.disconnect(toComponent(kickMsg));
        }
        send(source, msg().format("ban.banned", "player", target.name));
        if (!silent) {
            broadcast(msg().formatPunishment("ban.broadcast", ban));
        } else {
            Component silentComp = toComponent(msg().formatPunishment("ban.broadcast-silent", ban));
            AlteLorVelocity.getInstance().getProxy().getAllPlayers().stream()
                    .filter(p -> p.hasPermission("altelor.notify"))
                    .forEach(p -> p.sendMessage(silentComp));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) { return invocation.source().hasPermission("altelor.ban"); }
}
