/*
 * Handles /alts: resolves the named player, looks up every recorded player sharing that player's
 * IP, and lists them with their last-seen dates, leaving out the target's own account.
 */
package net.altelor.bungee.command;

import java.util.List;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;

public class AltsCommand extends BaseBungeeCommand {

    public AltsCommand() {
        super("alts", "altelor.alts");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.alts")) return;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/alts <player>"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        // An unknown name gets resolvePlayer's not-found message followed by this one; a database
        // player without a recorded IP gets only this one.
        if (target == null || target.ip == null) {
            send(sender, msg().format("alts.none", "player", args[0]));
            return;
        }

        List<FluxPlayer> alts = core().getPlayerManager().getAlts(target.ip);

        send(sender, msg().format("alts.header", "player", target.name));
        for (FluxPlayer alt : alts) {
            // Compared by UUID, so the target is skipped even if their stored name differs.
            if (alt.getUUID().equals(target.uuid)) continue;
            send(sender, msg().format("alts.entry",
                    "name", alt.getName(),
                    "date", TimeUtil.formatDate(alt.getLastSeen())));
        }
    }
}
