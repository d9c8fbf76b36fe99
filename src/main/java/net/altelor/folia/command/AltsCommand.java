/*
 * Lists the other accounts seen on the target's IP. It resolves the target, asks the core player
 * manager for every player recorded under that IP, and prints each one except the target with its
 * last-seen date. Tab completion offers online player names for the first argument.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class AltsCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.alts")) return true;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/alts <player>"));
            return true;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        // resolvePlayer returns null when the name can't be resolved, and the command then stops
        // without doing anything further.
        if (target == null) return true;

        // With no known IP there is nothing to match against, so the command reports that the
        // player has no alts.
        if (target.ip == null) {
            send(sender, msg().format("alts.none", "player", target.name));
            return true;
        }

        List<FluxPlayer> alts = core().getPlayerManager().getAlts(target.ip);

        // The lookup can include the target itself. A single entry carrying the target's UUID
        // therefore means there are no other accounts, and the loop below skips the target for the
        // same reason.
        if (alts.isEmpty() || (alts.size() == 1 && alts.get(0).getUUID().equals(target.uuid))) {
            send(sender, msg().format("alts.none", "player", target.name));
            return true;
        }

        send(sender, msg().format("alts.header", "player", target.name));
        for (FluxPlayer alt : alts) {
            if (alt.getUUID().equals(target.uuid)) continue;
            send(sender, msg().format("alts.entry",
                "name", alt.getName(),
                "date", TimeUtil.formatDate(alt.getLastSeen())));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filterTabComplete(onlinePlayerNames(), args[0]);
        }
        return Collections.emptyList();
    }
}
