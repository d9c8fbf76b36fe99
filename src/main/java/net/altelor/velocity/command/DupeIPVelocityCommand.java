/*
 * Lists the players sharing the target's stored IP, reusing the alts message keys. Unlike the alts
 * command, entries are printed unfiltered, so the target appears too if getAlts returns it. The
 * header is printed even when the lookup returns nobody.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;

import java.util.List;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;

public class DupeIPVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.dupeip")) return;
        if (args.length < 1) { send(source, msg().format("error.usage", "usage", "/dupeip <player>")); return; }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;
        // Without a stored IP there is nothing to match, so the no-alts message is sent.
        if (target.ip == null) { send(source, msg().format("alts.none", "player", target.name)); return; }

        List<FluxPlayer> dupes = core().getPlayerManager().getAlts(target.ip);
        send(source, msg().format("alts.header", "player", target.name));
        // The shared IP itself is shown only with altelor.seeip.
        if (source.hasPermission("altelor.seeip")) send(source, msg().format("alts.shared-ip", "ip", target.ip));
        for (FluxPlayer p : dupes) {
            send(source, msg().format("alts.entry", "name", p.getName(), "date", TimeUtil.formatDate(p.getLastSeen())));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) { return invocation.source().hasPermission("altelor.dupeip"); }
}
