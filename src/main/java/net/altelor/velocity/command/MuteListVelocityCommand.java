/*
 * Shows one page of active mutes, clamping the requested page into the range that the active-mute
 * count allows. The total and the page size are read before the page is fetched, so the header and
 * the fetched list use the same zero-based page index.
 */
package net.altelor.velocity.command;

import com.velocitypowered.api.command.CommandSource;

import java.util.List;

import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

public class MuteListVelocityCommand extends BaseVelocityCommand {

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        if (noPermission(source, "altelor.mutelist")) return;

        int total = core().getMuteManager().countActiveMutes();
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // There is always at least one page, even with no mutes. For example, 23 mutes at 10 per
        // page gives ceil(2.3) = 3 pages.
        int pages = Math.max(1, (int) Math.ceil((double) total / perPage));

        int page = 0;
        if (args.length > 0) {
            try {
                // Pages typed by the user count from one. With 3 pages, "/mutelist 5" gives 4,
                // which clamps to index 2 and is shown as page 3. "0" clamps to 0, and a
                // non-number leaves page 0.
                page = Math.min(Math.max(0, Integer.parseInt(args[0]) - 1), pages - 1);
            } catch (Exception ignored) {}
        }

        List<Mute> mutes = core().getMuteManager().getActiveMutes(page);
        if (mutes.isEmpty()) {
            send(source, msg().format("mutelist.empty"));
            return;
        }

        send(source, msg().format("mutelist.header",
                "page", String.valueOf(page + 1), "pages", String.valueOf(pages), "count", String.valueOf(total)));

        for (Mute mute : mutes) {
            send(source, msg().format("mutelist.entry",
                    "player", mute.getPlayerName() != null ? mute.getPlayerName() : "",
                    "operator", ColorUtil.strip(mute.getOperator()),
                    "reason", ColorUtil.strip(mute.getReason()),
                    "duration", TimeUtil.formatDuration(mute.getDuration()),
                    "id", String.valueOf(mute.getId())));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        return invocation.source().hasPermission("altelor.mutelist");
    }
}
