/*
 * Issues a timed mute by the same steps as the ban counterpart: resolve, exempt check, parse the
 * duration, build the reason, strip "-s ", record through the mute manager, reply, broadcast. An
 * unreadable duration stops it before any mute is recorded, and a null mute is reported as already
 * muted with no broadcast.
 */
package net.altelor.bungee.command;

import java.util.Arrays;
import java.util.UUID;

import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class TempMuteCommand extends BaseBungeeCommand {
    public TempMuteCommand() { super("tempmute", "altelor.mute.temp"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.mute.temp")) return;
        // A player and a duration are both needed, so fewer than two arguments only shows usage.
        if (args.length < 2) { send(sender, msg().format("error.usage", "usage", "/tempmute <player> <duration> [reason]")); return; }
        var target = resolvePlayer(sender, args[0]);
        if (target == null) return;
        if (checkExempt(sender, target.name, "altelor.exempt.mute", target.online)) return;
        long duration = TimeUtil.parse(args[1]);
        // TimeUtil.parse gives -1 for unreadable input; that ends the command with an
        // invalid-duration message that echoes what was typed.
        if (duration == -1L) { send(sender, msg().format("error.invalid-duration", "input", args[1])); return; }
        // The reason begins at the third argument; with none, mute.temp-default-reason is used.
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : msg().get("mute.temp-default-reason");
        boolean silent = false;
        // The flag is stripped regardless of permission. Silence also requires
        // altelor.mute.silent.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.mute.silent"); }
        UUID opUUID = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;
        // The parsed duration goes in the slot where /mute passes -1L.
        Mute mute = core().getMuteManager().mute(target.uuid, target.name, target.ip,
                reason, sender.getName(), opUUID, getServer(), duration, silent, null);
        // A null mute reads as already muted to the sender rather than as a database error.
        send(sender, mute == null ? msg().format("mute.already-muted", "player", target.name) : msg().format("mute.muted", "player", target.name));
        if (mute != null && !silent) {
            String broadcast = ColorUtil.translate(msg().formatPunishment("mute.broadcast", mute));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) p.sendMessage(new TextComponent(broadcast));
        } else if (mute != null) {
            String broadcast = ColorUtil.translate(msg().formatPunishment("mute.broadcast-silent", mute));
            for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
                if (p.hasPermission("altelor.notify")) p.sendMessage(new TextComponent(broadcast));
        }
    }
}
