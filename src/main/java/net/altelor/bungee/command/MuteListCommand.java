/*
 * Lists active mutes one page at a time. The total comes from countActiveMutes, the page count
 * from general.page-size, and the requested page is clamped before fetching. The output is a
 * header with page, page count and total, then one line per mute.
 */
package net.altelor.bungee.command;

import java.util.List;

import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;
import net.md_5.bungee.api.CommandSender;

/**
 * {@code /mutelist [page]}
 */
public class MuteListCommand extends BaseBungeeCommand {

    public MuteListCommand() {
        super("mutelist", "altelor.mutelist");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.mutelist")) return;

        int total   = core().getMuteManager().countActiveMutes();
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // Example: 12 active mutes with a page size of 10 gives ceil(1.2) = 2 pages; no mutes
        // still gives 1.
        int pages   = Math.max(1, (int) Math.ceil((double) total / perPage));
        int page    = 0;

        if (args.length > 0) {
            // "/mutelist 0" becomes max(0, -1) = index 0, and "/mutelist 9" with 2 pages becomes
            // index 1; text that is not a number leaves page 0.
            try { page = Math.min(Math.max(0, Integer.parseInt(args[0]) - 1), pages - 1); } catch (Exception ignored) {}
        }

        List<Mute> mutes = core().getMuteManager().getActiveMutes(page);
        // The empty check runs before the header, so an empty list shows only the empty message.
        if (mutes.isEmpty()) { send(sender, msg().format("mutelist.empty")); return; }

        send(sender, msg().format("mutelist.header",
                "page", String.valueOf(page + 1), "pages", String.valueOf(pages), "count", String.valueOf(total)));
        for (var m : mutes)
            send(sender, msg().format("mutelist.entry",
                    "player",   m.getPlayerName() != null ? m.getPlayerName() : "",
                    "operator", ColorUtil.strip(m.getOperator() != null ? m.getOperator() : ""),
                    "reason",   ColorUtil.strip(m.getReason() != null ? m.getReason() : ""),
                    "duration", TimeUtil.formatDuration(m.getDuration()),
                    "id",       String.valueOf(m.getId())));
    }
}
