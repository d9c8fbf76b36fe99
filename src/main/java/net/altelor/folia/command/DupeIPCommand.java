/*
 * Lists accounts that share a resolved player's IP. The target is resolved online or from stored
 * records, then the player manager returns every stored player with that IP, and each is printed
 * with its last-seen date. The IP itself is shown only to holders of altelor.seeip.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * /dupeip <player> [perm:altelor.dupeip]
 * Show players sharing the same IP.
 */
public class DupeIPCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.dupeip")) return true;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/dupeip <player>"));
            return true;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        // Without a known IP there is nothing to match, so the "none" message is sent instead of a
        // lookup.
        if (target.ip == null) {
            send(sender, msg().format("alts.none", "player", target.name));
            return true;
        }

        List<FluxPlayer> dupes = core().getPlayerManager().getAlts(target.ip);

        send(sender, msg().format("alts.header", "player", target.name));
        // Hiding the IP does not hide the list. Players without seeip still see every matching
        // name.
        if (sender.hasPermission("altelor.seeip")) {
            send(sender, msg().format("alts.shared-ip", "ip", target.ip));
        }
        // An empty result prints only the header.
        for (FluxPlayer p : dupes) {
            send(sender, msg().format("alts.entry",
                    "name", p.getName(),
                    "date", TimeUtil.formatDate(p.getLastSeen())));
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
