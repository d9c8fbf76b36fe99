/*
 * Issues a permanent mute. The target is resolved by name, the exempt check is given the online
 * handle, the reason is built and the optional "-s " flag stripped, then the mute manager records
 * the mute. The sender always gets a reply, and a broadcast follows only when a mute record was
 * returned.
 */
package net.altelor.bungee.command;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * {@code /mute <player> [reason]} — permanent mute.
 */
public class MuteCommand extends BaseBungeeCommand {

    public MuteCommand() {
        super("mute", "altelor.mute");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.mute")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/mute <player> [reason]")); return; }

        var target = resolvePlayer(sender, args[0]);
        if (target == null) return;
        if (checkExempt(sender, target.name, "altelor.exempt.mute", target.online)) return;

        // Arguments after the name form the reason; with none, mute.default-reason is used, so a
        // bare "/mute Steve" is never silent.
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : msg().get("mute.default-reason");
        boolean silent = false;
        // A leading "-s " is always stripped from the reason. The mute is only silent if the
        // sender also holds altelor.mute.silent; otherwise it is broadcast normally.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.mute.silent"); }

        UUID opUUID = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;
        // The -1L duration is what makes this the permanent variant; /tempmute passes a parsed
        // duration in the same slot.
        Mute mute = core().getMuteManager().mute(target.uuid, target.name, target.ip,
                reason, sender.getName(), opUUID, getServer(), -1L, silent, null);

        // A null result is reported as "already muted", not as a database error, and it skips both
        // broadcast branches below.
        send(sender, mute == null
                ? msg().format("mute.already-muted", "player", target.name)
                : msg().format("mute.muted", "player", target.name));

        // Public mutes go to every player. Silent ones go only to holders of altelor.notify.
        if (mute != null && !silent) {
            String broadcast = ColorUtil.translate(msg().formatPunishment("mute.broadcast", mute));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                p.sendMessage(new TextComponent(broadcast));
        } else if (mute != null) {
            // The silent notice uses its own message key and is filtered per player by permission.
            String broadcast = ColorUtil.translate(msg().formatPunishment("mute.broadcast-silent", mute));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                if (p.hasPermission("altelor.notify"))
                    p.sendMessage(new TextComponent(broadcast));
        }
    }
}
