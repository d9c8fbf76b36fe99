/*
 * Temporarily bans a resolved player for a duration parsed from the second argument, with an
 * optional silent flag on the reason. The checks run in order (permission, usage, resolve,
 * exemption, duration), and any failure returns before the ban is stored. An online target is
 * disconnected with a message built from the stored Ban. The issuer is then confirmed, and the ban
 * is broadcast or sent only to altelor.notify holders.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.core.util.TimeUtil;
import net.altelor.velocity.AlteLorVelocity;
import net.kyori.adventure.text.Component;

public class TempBanVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.ban.temp")) return;
        if (args.length < 2) {
            send(source, msg().format("error.usage", "usage", "/tempban <player> <duration> [reason]"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;
        if (checkExempt(source, target.name, "altelor.exempt.ban", target.online)) return;

        // Only -1 is treated as invalid; any other value is passed on as the ban duration.
        long duration = TimeUtil.parse(args[1]);
        if (duration == -1) {
            send(source, msg().format("error.invalid-duration", "input", args[1]));
            return;
        }

        // The reason starts at the third argument. "/tempban Steve <duration> -s griefing" joins
        // to "-s griefing", which the silent handling below reduces to "griefing".
        String reason = args.length > 2
                ? String.join(" ", Arrays.copyOfRange(args, 2, args.length))
                : msg().get("ban.temp-default-reason");

        boolean silent = false;
        // Same "-s " handling as the other commands, gated by altelor.ban.silent. Without that
        // node the prefix is still dropped and the ban is broadcast.
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = source.hasPermission("altelor.ban.silent");
        }

        UUID operatorUUID = source instanceof Player ? ((Player) source).getUniqueId() : null;
        String opName = source instanceof Player ? ((Player) source).getUsername() : "Console";

        Ban ban = core().getBanManager().ban(target.uuid, target.name, target.ip, reason,
                opName, operatorUUID, getServer(), duration, silent, null);

        // A null result is reported as already banned.
        if (ban == null) {
            send(source, msg().format("ban.already-banned", "player", target.name));
            return;
        }

        if (target.online != null) {
            // {appeal-url} is filled in after formatPunishment, using the "appeal-url" message
            // key.
            String kickMsg = msg().formatPunishment("ban.kick-message", ban)
                    .replace("{appeal-url}", msg().get("appeal-url"));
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
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.ban.temp");
    }
}
