/*
 * Shows one page of active bans. It counts them, turns the optional page argument into a
 * zero-based page clamped to the page range, asks the ban manager for that page, and prints a
 * header plus one formatted entry per ban.
 */
package net.altelor.bukkit.command;

import java.util.Collections;
import java.util.List;

import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class BanListCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.banlist")) return true;

        int total = core().getBanManager().countActiveBans();
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // Always at least one page, even with no bans. For example, 23 bans at 10 per page gives
        // ceil(2.3) = 3 pages.
        int pages = Math.max(1, (int) Math.ceil((double) total / perPage));
        int page = 0;

        if (args.length > 0) {
            // The typed page is one-based. With 3 pages, 0 or -5 become page 0 and 7 becomes page
            // 2. Non-numeric input keeps page 0.
            try { page = Math.min(Math.max(0, Integer.parseInt(args[0]) - 1), pages - 1); }
            catch (NumberFormatException ignored) {}
        }

        List<Ban> bans = core().getBanManager().getActiveBans(page);
        if (bans.isEmpty()) {
            send(sender, msg().format("banlist.empty"));
            return true;
        }

        send(sender, msg().format("banlist.header",
                "page", String.valueOf(page + 1), "pages", String.valueOf(Math.max(1, pages)),
                "count", String.valueOf(total)));

        for (Ban ban : bans) {
            // A ban with no player name shows its IP instead, and a null operator or reason
            // becomes empty text.
            send(sender, msg().format("banlist.entry",
                    "player", ban.getPlayerName() != null ? ban.getPlayerName() : ban.getIp(),
                    "operator", ColorUtil.strip(ban.getOperator() != null ? ban.getOperator() : ""),
                    "reason",   ColorUtil.strip(ban.getReason() != null ? ban.getReason() : ""),
                    "duration", TimeUtil.formatDuration(ban.getDuration()),
                    "id",       String.valueOf(ban.getId())));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return Collections.emptyList();
    }
}
