/*
 * Lists active mutes one page at a time. It counts active mutes to derive the number of pages and
 * clamps the requested page into range. It then fetches that page from the mute manager and sends
 * a header followed by one line per mute.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;

import net.altelor.core.model.Mute;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.TimeUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class MuteListCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.mutelist")) return true;
        int total = core().getMuteManager().countActiveMutes();
        int perPage = core().getConfigManager().getInt("general.page-size", 10);
        // With 25 mutes and a page size of 10, ceil(2.5) gives 3 pages; with no mutes the max
        // keeps it at 1.
        int pages = Math.max(1, (int) Math.ceil((double) total / perPage));
        int page = 0;
        // The argument is one-based and clamped into 0..pages-1, so "5" with 3 pages shows index
        // 2; a non-number quietly keeps the first page.
        if (args.length > 0) { try { page = Math.min(Math.max(0, Integer.parseInt(args[0]) - 1), pages - 1); } catch (NumberFormatException ignored) {} }

        // Only the zero-based index is passed; the configured page size here feeds just the page
        // count.
        List<Mute> mutes = core().getMuteManager().getActiveMutes(page);
        if (mutes.isEmpty()) { send(sender, msg().format("mutelist.empty")); return true; }

        send(sender, msg().format("mutelist.header", "page", String.valueOf(page + 1), "pages", String.valueOf(Math.max(1, pages)), "count", String.valueOf(total)));
        for (Mute mute : mutes) {
            // A null player name prints as empty, and operator and reason pass through
            // ColorUtil.strip before formatting.
            send(sender, msg().format("mutelist.entry",
                    "player", mute.getPlayerName() != null ? mute.getPlayerName() : "",
                    "operator", ColorUtil.strip(mute.getOperator()),
                    "reason", ColorUtil.strip(mute.getReason()),
                    "duration", TimeUtil.formatDuration(mute.getDuration()),
                    "id", String.valueOf(mute.getId())));
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return Collections.emptyList(); }
}
