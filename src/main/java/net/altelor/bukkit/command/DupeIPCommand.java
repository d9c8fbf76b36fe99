/*
 * Shows every stored account on a player's IP for /dupeip. Unlike /alts, the lookup result is
 * printed unfiltered, so the target's own account appears in the list. A player without a known IP
 * gets the alts.none message.
 */
package net.altelor.bukkit.command;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /dupeip <player>: every account on the player's IP; the IP itself only for altelor.seeip. */
public class DupeIPCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.dupeip")) return true;
        if (args.length < 1) return usage(sender, "/dupeip <player>");

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;
        if (target.ip == null) {
            send(sender, msg().format("alts.none", "player", target.name));
            return true;
        }

        send(sender, msg().format("alts.header", "player", target.name));
        // Only senders with altelor.seeip see the shared address; others get the header and names
        // alone.
        if (sender.hasPermission("altelor.seeip")) send(sender, msg().format("alts.shared-ip", "ip", target.ip));
        for (FluxPlayer p : core().getPlayerManager().getAlts(target.ip)) {
            send(sender, msg().format("alts.entry", "name", p.getName(), "date", TimeUtil.formatDate(p.getLastSeen())));
        }
        return true;
    }
}
