/*
 * Issues a timed ban. After the permission and argument checks it resolves the target, checks
 * exemption, and parses the duration; an unreadable duration stops the command before anything is
 * recorded. The ban manager then records the ban, an online target is disconnected with the kick
 * message, the sender is told, and the broadcast goes to everyone or only to altelor.notify
 * holders depending on the silent flag.
 */
package net.altelor.bungee.command;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * {@code /tempban <player> <duration> [reason]}
 */
public class TempBanCommand extends BaseBungeeCommand {

    public TempBanCommand() {
        super("tempban", "altelor.ban.temp");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.ban.temp")) return;
        // Both the player and the duration are required, so fewer than two arguments only shows
        // usage.
        if (args.length < 2) { send(sender, msg().format("error.usage", "usage", "/tempban <player> <duration> [reason]")); return; }

        var target = resolvePlayer(sender, args[0]);
        if (target == null) return;
        if (checkExempt(sender, target.name, "altelor.exempt.ban", target.online)) return;

        long duration = TimeUtil.parse(args[1]);
        // TimeUtil.parse returns -1 for input it cannot read, and that value stops the command
        // before the reason is built or the database is touched.
        if (duration == -1L) { send(sender, msg().format("error.invalid-duration", "input", args[1])); return; }

        // The reason starts at the third argument because the second is the duration; with none,
        // ban.temp-default-reason is used.
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : msg().get("ban.temp-default-reason");
        boolean silent = false;
        // "-s " is always removed from the reason. The ban is only silent if the sender holds
        // altelor.ban.silent.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.ban.silent"); }

        UUID operatorUUID = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;
        Ban ban = core().getBanManager().ban(target.uuid, target.name, target.ip,
                reason, sender.getName(), operatorUUID, getServer(), duration, silent, null);

        // A null ban is reported as already banned and returns before the disconnect and broadcast
        // steps.
        if (ban == null) { send(sender, msg().format("ban.already-banned", "player", target.name)); return; }

        // Only an online target is disconnected; for an offline one the ban is just recorded.
        if (target.online != null) {
            String kickMsg = ColorUtil.translate(
                    msg().formatPunishment("ban.kick-message", ban).replace("{appeal-url}", msg().get("appeal-url")));
            target.online.disconnect(new TextComponent(kickMsg));
        }
        send(sender, msg().format("ban.banned", "player", target.name));
        // Public bans reach everyone; silent ones reach only altelor.notify holders.
        if (!silent) {
            String broadcast = ColorUtil.translate(msg().formatPunishment("ban.broadcast", ban));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                p.sendMessage(new TextComponent(broadcast));
        } else {
            String broadcast = ColorUtil.translate(msg().formatPunishment("ban.broadcast-silent", ban));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                if (p.hasPermission("altelor.notify"))
                    p.sendMessage(new TextComponent(broadcast));
        }
    }
}
