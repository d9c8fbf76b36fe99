/*
 * Issues a warning. It resolves the target, checks exemption, builds the reason, strips "-s ", and
 * records the warning through the warn manager. It then tells the sender and broadcasts either to
 * everyone or only to altelor.notify holders.
 */
package net.altelor.bungee.command;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Warning;
import net.altelor.core.util.ColorUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * {@code /warn <player> [reason]}
 */
public class WarnCommand extends BaseBungeeCommand {

    public WarnCommand() {
        super("warn", "altelor.warn");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.warn")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/warn <player> [reason]")); return; }

        var target = resolvePlayer(sender, args[0]);
        if (target == null) return;
        if (checkExempt(sender, target.name, "altelor.exempt.warn", target.online)) return;

        // Arguments after the name form the reason; with none, warn.default-reason is used.
        String  reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : msg().get("warn.default-reason");
        boolean silent = false;
        // "-s " is always stripped. Silence also requires altelor.warn.silent.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.warn.silent"); }

        UUID operatorUUID = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;
        Warning warn = core().getWarnManager().warn(target.uuid, target.name, target.ip,
                reason, sender.getName(), operatorUUID, getServer(), -1L, silent);

        // Here a null warning is reported as a database error, not as "already punished" as with
        // mutes and bans, and no broadcast follows.
        if (warn == null) { send(sender, msg().format("error.database-error")); return; }

        send(sender, msg().format("warn.warned", "player", target.name));

        // Public warnings go to everyone; silent ones go to altelor.notify holders only.
        if (!silent) {
            String broadcast = ColorUtil.translate(msg().formatPunishment("warn.broadcast", warn));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                p.sendMessage(new TextComponent(broadcast));
        } else {
            // The silent variant uses its own message key and is sent only to players who hold
            // altelor.notify.
            String broadcast = ColorUtil.translate(msg().formatPunishment("warn.broadcast-silent", warn));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                if (p.hasPermission("altelor.notify"))
                    p.sendMessage(new TextComponent(broadcast));
        }
    }
}
