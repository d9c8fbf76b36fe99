/*
 * Lifts a mute by player name. The UUID mute is tried first, then, when that removed nothing and
 * an IP is known, an IP mute on that address; one reply reports the combined result.
 */
package net.altelor.bungee.command;

import java.util.UUID;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class UnmuteCommand extends BaseBungeeCommand {
    public UnmuteCommand() { super("unmute", "altelor.unmute"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.unmute")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/unmute <player>")); return; }
        var target = resolvePlayer(sender, args[0]);
        if (target == null) return;
        UUID opUUID = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;
        boolean removed = core().getMuteManager().unmute(target.uuid, sender.getName(), opUUID, null);
        // The IP fallback runs only after a failed UUID unmute and only when the resolved player
        // has an IP.
        if (!removed && target.ip != null)
            removed = core().getMuteManager().unmuteIP(target.ip, sender.getName(), opUUID, null);
        send(sender, removed
                ? msg().format("mute.unmuted", "player", target.name)
                : msg().format("mute.not-muted", "player", target.name));
    }
}
