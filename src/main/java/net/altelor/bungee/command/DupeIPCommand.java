/*
 * Handles /dupeip <player>: resolves the target and lists every recorded player sharing their IP
 * with last-seen dates, reusing the alts message keys. Unlike /alts, the target's own account is
 * not filtered out of the list.
 */
package net.altelor.bungee.command;

import java.util.List;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;

public class DupeIPCommand extends BaseBungeeCommand {

    public DupeIPCommand() {
        super("dupeip", "altelor.dupeip");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.dupeip")) return;
        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/dupeip <player>"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return;

        // Database players with no recorded IP end here with the alts.none message.
        if (target.ip == null) {
            send(sender, msg().format("alts.none", "player", target.name));
            return;
        }

        List<FluxPlayer> dupes = core().getPlayerManager().getAlts(target.ip);
        send(sender, msg().format("alts.header", "player", target.name));
        // The shared IP itself is shown only to holders of altelor.seeip.
        if (sender.hasPermission("altelor.seeip")) {
            send(sender, msg().format("alts.shared-ip", "ip", target.ip));
        }
        for (FluxPlayer p : dupes) {
            send(sender, msg().format("alts.entry",
                    "name", p.getName(),
                    "date", TimeUtil.formatDate(p.getLastSeen())));
        }
    }
}
