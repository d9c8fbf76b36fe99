/*
 * Shows a player's moderation status to a sender with altelor.check. It resolves the target online
 * or from stored records, then sends one line each for the active ban, the active mute and the
 * active warning count from their managers. The IP line is added only for senders with
 * altelor.seeip.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;

import net.altelor.core.model.Ban;
import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * /check <player> [perm:altelor.check]
 * Shows ban status, mute status, warnings count, and IP (with seeip).
 */
public class CheckCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.check")) return true;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/check <player>"));
            return true;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        // resolvePlayer has already told the sender the player was not found.
        if (target == null) return true;

        send(sender, msg().format("check.header", "player", target.name));

        // ── Ban status ──────────────────────────────────────
        Ban ban = core().getBanManager().getActiveBan(target.uuid);
        if (ban != null) {
            // A null reason becomes an empty string, and color codes are stripped so the reason
            // cannot restyle the line. TimeUtil renders the expiry.
            send(sender, msg().format("check.banned",
                    "id", String.valueOf(ban.getId()),
                    "reason", ColorUtil.strip(ban.getReason() != null ? ban.getReason() : ""),
                    "expires", TimeUtil.formatExpiry(ban.getExpiresAt())));
        } else {
            // Uses get rather than format because this message has no placeholders.
            send(sender, msg().get("check.not-banned"));
        }

        // ── Mute status ─────────────────────────────────────
        Mute mute = core().getMuteManager().getActiveMute(target.uuid);
        if (mute != null) {
            send(sender, msg().format("check.muted",
                    "id", String.valueOf(mute.getId()),
                    "reason", ColorUtil.strip(mute.getReason() != null ? mute.getReason() : ""),
                    "expires", TimeUtil.formatExpiry(mute.getExpiresAt())));
        } else {
            send(sender, msg().get("check.not-muted"));
        }

        // ── Warnings count ──────────────────────────────────
        int warnCount = core().getWarnManager().countActiveWarnings(target.uuid);
        send(sender, msg().format("check.warnings", "count", String.valueOf(warnCount)));

        // ── IP (only with seeip) ────────────────────────────
        if (sender.hasPermission("altelor.seeip") && target.ip != null) {
            send(sender, msg().format("check.ip", "ip", target.ip));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Only online names are suggested, although resolvePlayer also accepts stored offline
            // players.
            return filterTabComplete(onlinePlayerNames(), args[0]);
        }
        return Collections.emptyList();
    }
}
