/*
 * Handles /mute and provides mute(), which TempMuteCommand reuses with its own duration. After the
 * permission check, the target is resolved and checked against self-punishment and
 * altelor.exempt.mute, the reason and -s flag are parsed, and the mute is stored. Unlike a ban,
 * nothing is kicked: only the sender is told and the mute is announced.
 */
package net.altelor.bukkit.command;

import net.altelor.core.model.Mute;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /mute <player> [-s] [reason]: a permanent mute. */
public class MuteCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.mute")) return true;
        if (args.length < 1) return usage(sender, "/mute <player> [reason]");

        ResolvedPlayer target = target(sender, args[0], "altelor.exempt.mute");
        if (target != null) mute(sender, target, -1L, reason(sender, args, 1, "mute.default-reason", "altelor.mute.silent"));
        return true;
    }

    /** Mutes for duration (-1 = permanent); a null result (cancelled or failed) reads "already muted". */
    protected void mute(CommandSender sender, ResolvedPlayer target, long duration, Reason reason) {
        // target.ip is passed as resolved and may be null for an offline record.
        Mute mute = core().getMuteManager().mute(target.uuid, target.name, target.ip, reason.text(),
                sender.getName(), operatorUUID(sender), getServer(), duration, reason.silent(), null);
        if (mute == null) {
            send(sender, msg().format("mute.already-muted", "player", target.name));
            return;
        }
        send(sender, msg().format("mute.muted", "player", target.name));
        broadcast(msg().formatPunishment(reason.silent() ? "mute.broadcast-silent" : "mute.broadcast", mute), reason.silent());
    }
}
