/*
 * Lists the other accounts stored on a player's IP for /alts. The target is resolved online first,
 * else from storage. The IP lookup's accounts are then filtered to drop the target's own UUID, and
 * each remaining account is sent with its last-seen date.
 */
package net.altelor.bukkit.command;

import java.util.List;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /alts <player>: the other accounts seen on the player's IP. */
public class AltsCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.alts")) return true;
        if (args.length < 1) return usage(sender, "/alts <player>");

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        // An offline record may lack an IP; then the list is empty and the alts.none message
        // follows.
        List<FluxPlayer> alts = target.ip != null ? core().getPlayerManager().getAlts(target.ip) : List.of();
        // The lookup includes the target itself, which is left out.
        alts = alts.stream().filter(alt -> !alt.getUUID().equals(target.uuid)).toList();
        if (alts.isEmpty()) {
            send(sender, msg().format("alts.none", "player", target.name));
            return true;
        }
        send(sender, msg().format("alts.header", "player", target.name));
        for (FluxPlayer alt : alts) {
            send(sender, msg().format("alts.entry", "name", alt.getName(), "date", TimeUtil.formatDate(alt.getLastSeen())));
        }
        return true;
    }
}
