/*
 * Prints a page of a player's punishment history. It counts the entries to find the page total,
 * clamps the requested page into range, and fetches that page from the player manager. Each entry
 * prints type, stripped reason and operator, date and ID.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;

import net.altelor.core.model.Punishment;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * /history <player> [page] [perm:altelor.history]
 * Show paginated punishment history.
 */
public class HistoryCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.history")) return true;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/history <player> [page]"));
            return true;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        int total = core().getPlayerManager().countHistory(target.uuid);
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // With 23 entries and 10 per page, this gives ceil(2.3) = 3 pages. With 0 entries it still
        // gives 1, so the header reads 1 of 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) total / perPage));

        // Zero-based internally, and the default when no page is given or the page is not a
        // number.
        int page = 0;
        if (args.length > 1) {
            try {
                // The typed page is 1-based and clamped. With 3 pages, "5" becomes index 2, while
                // "0" or "-4" becomes index 0.
                page = Math.max(0, Math.min(Integer.parseInt(args[1]) - 1, totalPages - 1));
            } catch (NumberFormatException ignored) {}
        }

        List<Punishment> history = core().getPlayerManager().getHistory(target.uuid, page);

        // Adds 1 back so the header shows the page as the user counts it.
        send(sender, msg().format("history.header",
                "player", target.name,
                "page", String.valueOf(page + 1),
                "pages", String.valueOf(totalPages)));

        // The header has already been sent, so an empty result still shows it before the
        // no-history line.
        if (history.isEmpty()) {
            send(sender, msg().format("history.no-history", "player", target.name));
            return true;
        }

        for (Punishment p : history) {
            send(sender, msg().format("history.entry",
                    "type", p.getType().name(),
                    "reason", ColorUtil.strip(p.getReason() != null ? p.getReason() : ""),
                    "operator", ColorUtil.strip(p.getOperator() != null ? p.getOperator() : ""),
                    "date", TimeUtil.formatDate(p.getCreatedAt()),
                    "id", String.valueOf(p.getId())));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filterTabComplete(onlinePlayerNames(), args[0]);
        }
        return Collections.emptyList();
    }
}
