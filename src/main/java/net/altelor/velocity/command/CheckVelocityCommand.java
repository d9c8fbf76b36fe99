/*
 * Prints a status summary for one resolved player. It shows the active ban and active mute, each
 * with id, colour-stripped reason and expiry, then the active warning count. Last comes the stored
 * IP, shown only to senders with altelor.seeip.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;

import net.altelor.core.model.Ban;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

/**
 * Shows a player's ban, mute and warning status. The IP line additionally needs altelor.seeip.
 */
public class CheckVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.check")) return;
        if (args.length < 1) { send(source, msg().format("error.usage", "usage", "/check <player>")); return; }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;

        send(source, msg().format("check.header", "player", target.name));

        Ban ban = core().getBanManager().getActiveBan(target.uuid);
        // A null reason is shown as empty text instead of being passed to ColorUtil.strip; with no
        // active ban the fixed not-banned message is sent unformatted.
        send(source, ban != null ? msg().format("check.banned", "id", String.valueOf(ban.getId()), "reason", ColorUtil.strip(ban.getReason() != null ? ban.getReason() : ""), "expires", TimeUtil.formatExpiry(ban.getExpiresAt())) : msg().get("check.not-banned"));

        Mute mute = core().getMuteManager().getActiveMute(target.uuid);
        send(source, mute != null ? msg().format("check.muted", "id", String.valueOf(mute.getId()), "reason", ColorUtil.strip(mute.getReason() != null ? mute.getReason() : ""), "expires", TimeUtil.formatExpiry(mute.getExpiresAt())) : msg().get("check.not-muted"));

        // Warnings are only counted here, not listed.
        send(source, msg().format("check.warnings", "count", String.valueOf(core().getWarnManager().countActiveWarnings(target.uuid))));

        // Players with no stored IP skip this line, even for senders who hold altelor.seeip.
        if (source.hasPermission("altelor.seeip") && target.ip != null) {
            send(source, msg().format("check.ip", "ip", target.ip));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) { return invocation.source().hasPermission("altelor.check"); }
}
