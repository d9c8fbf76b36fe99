/*
 * Pages through a player's punishment history. It counts the player's records, derives the page
 * count from the configured page size and fetches the chosen zero-based page. Each entry is
 * printed with its type, stripped reason and operator, date and id.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;

import java.util.List;

import net.altelor.core.model.Punishment;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

public class HistoryVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.history")) return;
        if (args.length < 1) { send(source, msg().format("error.usage", "usage", "/history <player> [page]")); return; }

        ResolvedPlayer target = resolvePlayer(source, args[0]);
        if (target == null) return;

        int total = core().getPlayerManager().countHistory(target.uuid);
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        int pages = Math.max(1, (int) Math.ceil((double) total / perPage));
        int page = 0;
        if (args.length > 1) {
            // The one-based page is clamped with min first, then max. With 2 pages, "9" gives
            // index 1 and "-3" gives index 0, and a non-number keeps page 0.
            try { page = Math.max(0, Math.min(Integer.parseInt(args[1]) - 1, pages - 1)); } catch (Exception ignored) {}
        }

        List<Punishment> history = core().getPlayerManager().getHistory(target.uuid, page);
        // The header is sent before the emptiness check, so a player with no history still gets a
        // header showing page 1 of 1.
        send(source, msg().format("history.header", "player", target.name, "page", String.valueOf(page+1), "pages", String.valueOf(pages)));
        if (history.isEmpty()) { send(source, msg().format("history.no-history", "player", target.name)); return; }

        for (Punishment p : history) {
            send(source, msg().format("history.entry",
                "type", p.getType().name(),
                "reason", ColorUtil.strip(p.getReason() != null ? p.getReason() : ""),
                "operator", ColorUtil.strip(p.getOperator() != null ? p.getOperator() : ""),
                "date", TimeUtil.formatDate(p.getCreatedAt()),
                "id", String.valueOf(p.getId())));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) { return invocation.source().hasPermission("altelor.history"); }
}
