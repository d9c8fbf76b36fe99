/*
 * Pages through a player's punishment history for /history. The total count and the configured
 * page size give the page count, and the requested page is clamped into range. That zero-based
 * page is then fetched and printed one line per punishment, with type, reason, operator, date and
 * id.
 */
package net.altelor.bukkit.command;

import java.util.List;

import net.altelor.core.model.Punishment;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /history <player> [page]: a player's punishments, a page at a time. */
public class HistoryCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.history")) return true;
        if (args.length < 1) return usage(sender, "/history <player> [page]");

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        int total = core().getPlayerManager().countHistory(target.uuid);
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // There is at least one page, so a player with no history still shows page 1 of 1. With 23
        // entries and 10 per page, ceil(2.3) gives 3.
        int totalPages = Math.max(1, (int) Math.ceil((double) total / perPage));
        // One-based input, clamped into 0..totalPages-1; non-numeric input keeps the first page.
        int page = 0;
        if (args.length > 1) {
            // With 3 pages, input 5 gives min(4, 2) = 2, the last page; input 0 gives max(0, -1) =
            // 0, the first.
            try { page = Math.max(0, Math.min(Integer.parseInt(args[1]) - 1, totalPages - 1)); }
            catch (NumberFormatException ignored) {}
        }

        List<Punishment> history = core().getPlayerManager().getHistory(target.uuid, page);
        // The zero-based page is shown one-based again by adding 1 back.
        send(sender, msg().format("history.header", "player", target.name,
                "page", String.valueOf(page + 1), "pages", String.valueOf(totalPages)));
        if (history.isEmpty()) {
            send(sender, msg().format("history.no-history", "player", target.name));
            return true;
        }
        for (Punishment p : history) {
            send(sender, msg().format("history.entry",
                    "type", p.getType().name(),
                    "reason", ColorUtil.strip(p.getReason()),
                    "operator", ColorUtil.strip(p.getOperator()),
                    "date", TimeUtil.formatDate(p.getCreatedAt()),
                    "id", String.valueOf(p.getId())));
        }
        return true;
    }
}
