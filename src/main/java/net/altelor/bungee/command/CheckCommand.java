/*
 * Handles /check <player>: resolves the target and prints a header, then the active ban and mute
 * with their id, reason and expiry. It adds the count of active warnings and, for senders with
 * altelor.seeip, the target's IP.
 */
package net.altelor.bungee.command;

import net.altelor.core.model.Ban;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;

public class CheckCommand extends BaseBungeeCommand {

    public CheckCommand() {
        super("check", "altelor.check");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.check")) return;
        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/check <player>"));
            return;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return;

        send(sender, msg().format("check.header", "player", target.name));

        // Looks up bans by UUID only, so an IP ban on the target's address does not show here.
        Ban ban = core().getBanManager().getActiveBan(target.uuid);
        // A null reason is printed as empty text, with color codes stripped.
        send(sender, ban != null
                ? msg().format("check.banned",
                "id", String.valueOf(ban.getId()),
                "reason", ColorUtil.strip(ban.getReason() != null ? ban.getReason() : ""),
                "expires", TimeUtil.formatExpiry(ban.getExpiresAt()))
                : msg().get("check.not-banned"));

        Mute mute = core().getMuteManager().getActiveMute(target.uuid);
        send(sender, mute != null
                ? msg().format("check.muted",
                "id", String.valueOf(mute.getId()),
                "reason", ColorUtil.strip(mute.getReason() != null ? mute.getReason() : ""),
                "expires", TimeUtil.formatExpiry(mute.getExpiresAt()))
                : msg().get("check.not-muted"));

        // Counts only active warnings, via the warn manager.
        send(sender, msg().format("check.warnings",
                "count", String.valueOf(core().getWarnManager().countActiveWarnings(target.uuid))));

        // The IP line needs altelor.seeip and is skipped for database players with no recorded
        // IP.
        if (sender.hasPermission("altelor.seeip") && target.ip != null)
            send(sender, msg().format("check.ip", "ip", target.ip));
    }
}
