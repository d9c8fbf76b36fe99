/*
 * Prints a status report for /check. After a header, the active ban, the active mute and the
 * active warning count are each looked up by the target's UUID and sent as separate lines. The
 * target may be online or only stored, and nothing is changed.
 */
package net.altelor.bukkit.command;

import net.altelor.core.model.Ban;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /check <player>: ban and mute status, active warnings, and the IP for altelor.seeip. */
public class CheckCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.check")) return true;
        if (args.length < 1) return usage(sender, "/check <player>");

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        send(sender, msg().format("check.header", "player", target.name));
        Ban ban = core().getBanManager().getActiveBan(target.uuid);
        // With no ban, the plain not-banned text is sent without placeholders. Otherwise colour
        // codes are stripped from the stored reason so it shows as plain text inside the message.
        send(sender, ban == null ? msg().get("check.not-banned") : msg().format("check.banned",
                "id", String.valueOf(ban.getId()), "reason", ColorUtil.strip(ban.getReason()),
                "expires", TimeUtil.formatExpiry(ban.getExpiresAt())));
        Mute mute = core().getMuteManager().getActiveMute(target.uuid);
        send(sender, mute == null ? msg().get("check.not-muted") : msg().format("check.muted",
                "id", String.valueOf(mute.getId()), "reason", ColorUtil.strip(mute.getReason()),
                "expires", TimeUtil.formatExpiry(mute.getExpiresAt())));
        send(sender, msg().format("check.warnings",
                "count", String.valueOf(core().getWarnManager().countActiveWarnings(target.uuid))));
        // The IP line needs both the permission and a known IP, since offline records may have
        // none.
        if (sender.hasPermission("altelor.seeip") && target.ip != null) {
            send(sender, msg().format("check.ip", "ip", target.ip));
        }
        return true;
    }
}
