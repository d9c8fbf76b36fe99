/*
 * Handles /banlist [page]: counts active bans to work out the page count, clamps the requested
 * page into range, fetches that page of active bans and prints a header and one line per ban.
 */
package net.altelor.bungee.command;

import java.util.List;

import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;

public class BanListCommand extends BaseBungeeCommand {

    public BanListCommand() {
        super("banlist", "altelor.banlist");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.banlist")) return;

        int total = core().getBanManager().countActiveBans();
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // E.g. 25 bans at 10 per page gives ceil(2.5) = 3 pages; 0 bans still gives 1 page.
        int pages = Math.max(1, (int) Math.ceil((double) total / perPage));

        int page = 0;
        if (args.length > 0) {
            // The 1-based argument becomes a 0-based index clamped to the last page: "5" with 3
            // pages gives index 2. A non-number leaves page 0.
            try { page = Math.min(Math.max(0, Integer.parseInt(args[0]) - 1), pages - 1); }
            catch (Exception ignored) {}
        }

        List<Ban> bans = core().getBanManager().getActiveBans(page);

        if (bans.isEmpty()) {
            send(sender, msg().format("banlist.empty"));
            return;
        }

        send(sender, msg().format("banlist.header",
                "page", String.valueOf(page + 1),
                "pages", String.valueOf(pages),
                "count", String.valueOf(total)));

        for (Ban ban : bans) {
            // IP bans without a player name show their IP; color codes are stripped from operator
            // and reason.
            send(sender, msg().format("banlist.entry",
                    "player", ban.getPlayerName() != null ? ban.getPlayerName() : ban.getIp(),
                    "operator", ColorUtil.strip(ban.getOperator() != null ? ban.getOperator() : ""),
                    "reason", ColorUtil.strip(ban.getReason() != null ? ban.getReason() : ""),
                    "duration", TimeUtil.formatDuration(ban.getDuration()),
                    "id", String.valueOf(ban.getId())));
        }
    }
}
