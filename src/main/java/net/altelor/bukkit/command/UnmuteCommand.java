/*
 * Resolves the target online or from storage and asks the mute manager to lift its mute. The
 * sender's name and UUID (null for console) are passed as the one lifting it. A single message
 * reports whether either removal succeeded.
 */
package net.altelor.bukkit.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /unmute <player>: lifts the UUID mute, else the mute on the player's IP. */
public class UnmuteCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.unmute")) return true;
        if (args.length < 1) return usage(sender, "/unmute <player>");

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;
        boolean removed = core().getMuteManager().unmute(target.uuid, sender.getName(), operatorUUID(sender), null);
        // The IP fallback runs only when the UUID had no mute and an IP is known; offline records
        // without one report not-muted.
        if (!removed && target.ip != null) removed = core().getMuteManager().unmuteIP(target.ip, sender.getName(), operatorUUID(sender), null);
        send(sender, msg().format(removed ? "mute.unmuted" : "mute.not-muted", "player", target.name));
        return true;
    }
}
