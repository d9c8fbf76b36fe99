/*
 * Kicks a connected player. The name is looked up only among online players, the exempt check
 * runs, the kick is recorded through the kick manager, and the player is disconnected only after a
 * record comes back. A null record ends the command with a database error, so nobody is
 * disconnected without a stored kick.
 */
package net.altelor.bungee.command;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Kick;
import net.altelor.core.util.ColorUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * {@code /kick <player> [reason]}
 */
public class KickCommand extends BaseBungeeCommand {

    public KickCommand() {
        super("kick", "altelor.kick");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.kick")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/kick <player> [reason]")); return; }

        ProxiedPlayer target = ProxyServer.getInstance().getPlayer(args[0]);
        if (target == null) { send(sender, msg().format("error.player-not-found", "player", args[0])); return; }
        if (checkExempt(sender, target.getName(), "altelor.exempt.kick", target)) return;

        // Everything after the name is joined with single spaces into the reason; with no reason
        // the configured default is used. This command has no "-s" handling, so that text stays in
        // the reason.
        String reason  = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : msg().get("kick.default-reason");
        // Console senders have no UUID, so the operator UUID is null for them.
        UUID   opUUID  = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;

        // Resolve IP (best-effort; falls back to 0.0.0.0 when unavailable)
        InetSocketAddress addr = target.getAddress();
        String ip = (addr != null && addr.getAddress() != null) ? addr.getAddress().getHostAddress() : "0.0.0.0";

        Kick kick = core().getKickManager().kick(
                target.getUniqueId(), target.getName(), ip,
                reason, sender.getName(), opUUID,
                getServer(), false, null);

        if (kick == null) { send(sender, msg().format("error.database-error")); return; }

        // The kick message is built from the stored kick record, then color codes are translated
        // before it is wrapped in a chat component.
        String kickMsg = ColorUtil.translate(msg().formatPunishment("kick.kick-message", kick));
        target.disconnect(new TextComponent(kickMsg));

        send(sender, msg().format("kick.kicked", "player", target.getName()));
    }
}
