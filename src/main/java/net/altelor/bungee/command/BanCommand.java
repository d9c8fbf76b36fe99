/*
 * Handles /ban <player> [reason]: resolves the target online or from the database, refuses exempt
 * online players, stores a ban through the ban manager, disconnects the target if connected and
 * announces the ban. Announcements go to every connected player, or, for a silent ban, only to
 * those with altelor.notify.
 */
package net.altelor.bungee.command;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BanCommand extends BaseBungeeCommand {

    public BanCommand() {
        super("ban", "altelor.ban");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.ban")) return;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/ban <player> [reason]"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return;

        // Only an online target can be exempt; an offline player is banned whatever their
        // permissions.
        if (checkExempt(sender, target.name, "altelor.exempt.ban", target.online)) return;

        // All words after the name become the reason; with none, "Banned." is used.
        String reason = args.length > 1
                ? String.join(" ", Arrays.copyOfRange(args, 1, args.length))
                : "Banned.";
        boolean silent = false;
        // "-s" is recognised only as the first reason word followed by a space. Without
        // altelor.ban.silent the flag is still stripped, but the ban is broadcast publicly.
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = sender.hasPermission("altelor.ban.silent");
        }

        // Console and other non-player senders are recorded with a null operator UUID.
        UUID operatorUUID = sender instanceof ProxiedPlayer ? ((ProxiedPlayer) sender).getUniqueId() : null;

        // The duration -1 is the same value /banip keeps when no duration is given.
        Ban ban = core().getBanManager().ban(
                target.uuid, target.name, target.ip,
                reason, sender.getName(), operatorUUID,
                getServer(), -1, silent, null
        );

        // A null ban is reported as the target already being banned, and nothing is kicked or
        // announced.
        if (ban == null) {
            send(sender, msg().format("ban.already-banned", "player", target.name));
            return;
        }

        // Kick player if online
        if (target.online != null) {
            String kickMsg = ColorUtil.translate(msg().formatPunishment("ban.kick-message", ban)
                    .replace("{appeal-url}", msg().get("appeal-url")));
            // The kick text is built from the returned ban, so it shows what was stored.
            target.online.disconnect(new TextComponent(kickMsg));
        }

        send(sender, msg().format("ban.banned", "player", target.name));

        if (!silent) {
            String broadcast = ColorUtil.translate(msg().formatPunishment("ban.broadcast", ban));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                p.sendMessage(new TextComponent(broadcast));
            }
        } else {
            // Silent bans are shown only to holders of altelor.notify.
            String broadcast = ColorUtil.translate(msg().formatPunishment("ban.broadcast-silent", ban));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                if (p.hasPermission("altelor.notify"))
                    p.sendMessage(new TextComponent(broadcast));
            }
        }
    }
}
