/*
 * Shows one page of a player's punishment history. It counts the player's entries, turns that
 * count into a page total using general.page-size, clamps the requested page into range, then
 * fetches and prints that page. Reason and operator have color codes stripped, and null values
 * print as empty text.
 */
package net.altelor.bungee.command;

import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;

/**
 * {@code /history <player> [page]} — shows combined punishment history.
 */
public class HistoryCommand extends BaseBungeeCommand {

    public HistoryCommand() {
        super("history", "altelor.history");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.history")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/history <player> [page]")); return; }

        var target = resolvePlayer(sender, args[0]);
        if (target == null) return;

        int total    = core().getPlayerManager().countHistory(target.uuid);
        int perPage  = core().getConfigManager().getInt("general.page-size", 10);
        // Example: 25 entries with a page size of 10 gives ceil(2.5) = 3 pages; zero entries still
        // gives 1, so the header never reads "page 1 of 0".
        int pages    = Math.max(1, (int) Math.ceil((double) total / perPage));
        int page     = 0;

        if (args.length > 1) {
            // The typed page is 1-based and clamped to 0..pages-1: "/history Steve 7" with 3 pages
            // becomes index 2 (shown as page 3); a non-numeric value is ignored and page stays 0.
            try { page = Math.max(0, Math.min(Integer.parseInt(args[1]) - 1, pages - 1)); }
            catch (Exception ignored) {}
        }

        var history = core().getPlayerManager().getHistory(target.uuid, page);
        // The header is sent before the empty check, so a player with no history still gets "1/1"
        // followed by the no-history line.
        send(sender, msg().format("history.header",
                "player", target.name,
                "page",   String.valueOf(page + 1),
                "pages",  String.valueOf(pages)));

        if (history.isEmpty()) {
            send(sender, msg().format("history.no-history", "player", target.name));
            return;
        }
        for (var p : history) {
            send(sender, msg().format("history.entry",
                    "type",     p.getType().name(),
                    "reason",   ColorUtil.strip(p.getReason() != null ? p.getReason() : ""),
                    "operator", ColorUtil.strip(p.getOperator() != null ? p.getOperator() : ""),
                    "date",     TimeUtil.formatDate(p.getCreatedAt()),
                    "id",       String.valueOf(p.getId())));
        }
    }
}
