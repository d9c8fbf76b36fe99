/*
 * Lists other accounts recorded on the same IP as a named player. It resolves the target through
 * the base class, then asks the player manager for every stored player on the target's IP. The
 * target's own UUID is skipped, so a list holding only the target counts as having no alts.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;

import java.util.List;

import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.TimeUtil;

public class AltsVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.alts")) return;
        if (args.length < 1) { send(source, msg().format("error.usage", "usage", "/alts <player>")); return; }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;
        if (target.ip == null) { send(source, msg().format("alts.none", "player", target.name)); return; }

        List<FluxPlayer> alts = core().getPlayerManager().getAlts(target.ip);
        // An empty list, or one whose only entry has the target's UUID, means nobody else shares
        // the IP, so no header is printed.
        if (alts.isEmpty() || (alts.size() == 1 && alts.get(0).getUUID().equals(target.uuid))) {
            send(source, msg().format("alts.none", "player", target.name));
            return;
        }

        send(source, msg().format("alts.header", "player", target.name));
        for (FluxPlayer alt : alts) {
            if (alt.getUUID().equals(target.uuid)) continue;
            send(source, msg().format("alts.entry", "name", alt.getName(), "date", TimeUtil.formatDate(alt.getLastSeen())));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.alts");
    }
}
