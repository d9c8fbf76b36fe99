/*
 * Shows one page of active bans. It derives the page count from the total number of active bans
 * and the configured page size, then asks the ban manager for that zero-based page.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;

import java.util.List;

import net.altelor.core.model.Ban;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

public class BanListVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();
        if (noPermission(source, "altelor.banlist")) return;

        int total = core().getBanManager().countActiveBans();
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // There is always at least one page, even with no bans; for example, 23 bans at 10 per
        // page gives ceil(2.3) = 3 pages.
        int pages = Math.max(1, (int) Math.ceil((double) total / perPage));
        int page = 0;
        if (args.length > 0) {
            // The sender types a one-based page, which is clamped into 0..pages-1. With 3 pages,
            // "5" shows index 2 and "0" shows index 0, and a non-number leaves page 0.
            try { page = Math.min(Math.max(0, Integer.parseInt(args[0]) - 1), pages - 1); } catch (Exception ignored) {}
        }

        List<Ban> bans = core().getBanManager().getActiveBans(page);
        if (bans.isEmpty()) { send(source, msg().format("banlist.empty")); return; }

        send(source, msg().format("banlist.header", "page", String.valueOf(page+1), "pages", String.valueOf(pages), "count", String.valueOf(total)));
        for (Ban ban : bans) {
            send(source, msg().format("banlist.entry",
                "player", ban.getPlayerName() != null ? ban.getPlayerName() : ban.getIp(),
                "operator", ColorUtil.strip(ban.getOperator()),
                "reason", ColorUtil.strip(ban.getReason()),
                "duration", TimeUtil.formatDuration(ban.getDuration()),
                "id", String.valueOf(ban.getId())));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) { return invocation.source().hasPermission("altelor.banlist"); }
}
