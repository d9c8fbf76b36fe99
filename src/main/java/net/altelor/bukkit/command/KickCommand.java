/*
 * Kicks an online player for /kick and records the kick. The target must be online by exact name,
 * must not be the sender, and must lack altelor.exempt.kick. Then the reason is parsed and the
 * kick is stored. Only after that is the player disconnected with a message built from the stored
 * record, and the kick announced.
 */
package net.altelor.bukkit.command;

import net.altelor.core.model.Kick;
import net.altelor.core.util.ColorUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /kick <player> [-s] [reason]: only online players; recorded, then disconnected. */
public class KickCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.kick")) return true;
        if (args.length < 1) return usage(sender, "/kick <player> [reason]");

        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            send(sender, msg().format("error.player-not-found", "player", args[0]));
            return true;
        }
        // A console sender has a null operator UUID, so this check never matches for it.
        if (target.getUniqueId().equals(operatorUUID(sender))) {
            send(sender, msg().format("error.self-punish"));
            return true;
        }
        // Only the exempt permission protects from a kick; the LuckPerms weight is not compared.
        if (target.hasPermission("altelor.exempt.kick")) {
            send(sender, msg().format("error.player-exempt", "player", target.getName()));
            return true;
        }
        // The reason starts at the second argument. A leading -s is removed, and it makes the kick
        // silent only with altelor.kick.silent.
        Reason reason = reason(sender, args, 1, "kick.default-reason", "altelor.kick.silent");

        // Stored first: when storing gives null (cancelled or failed), the player stays online.
        Kick kick = core().getKickManager().kick(target.getUniqueId(), target.getName(), ipOf(target),
                reason.text(), sender.getName(), operatorUUID(sender), getServer(), reason.silent(), null);
        if (kick == null) {
            send(sender, msg().format("error.database-error"));
            return true;
        }
        // The disconnect message comes from the stored Kick, so its placeholders use the recorded
        // values.
        target.kickPlayer(ColorUtil.translate(msg().formatPunishment("kick.kick-message", kick)));
        send(sender, msg().format("kick.kicked", "player", target.getName()));
        broadcast(msg().format(reason.silent() ? "kick.broadcast-silent" : "kick.broadcast",
                "player", target.getName(), "operator", sender.getName(), "reason", reason.text()), reason.silent());
        return true;
    }
}
