/*
 * Lists one page of active mutes in the same way as the ban list. It counts them, clamps the
 * one-based page argument into range, fetches that page from the mute manager, then prints a
 * header and one entry per mute.
 */
package net.altelor.bukkit.command;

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
        // Never fewer than one page. 0 mutes give 1 page, and 11 mutes at 10 per page give 2.
        int pages = Math.max(1, (int) Math.ceil((double) total / perPage));
        int page = 0;

        if (args.length > 0) {
            // Converts the argument to zero-based and clamps it. With 2 pages, an argument of 5
            // shows the second page and 0 shows the first. Text that is not a number leaves the
            // first page.
            try { page = Math.min(Math.max(0, Integer.parseInt(args[0]) - 1), pages - 1); }
            catch (NumberFormatException ignored) {}
        }

        List<Mute> mutes = core().getMuteManager().getActiveMutes(page);
        if (mutes.isEmpty()) {
            send(sender, msg().format("mutelist.empty"));
            return true;
        }

        send(sender, msg().format("mutelist.header",
                "page", String.valueOf(page + 1), "pages", String.valueOf(Math.max(1, pages)),
                "count", String.valueOf(total)));

        for (Mute mute : mutes) {
            // Only the player name gets an empty-text default here, while operator and reason go
            // straight to color stripping.
            send(sender, msg().format("mutelist.entry",
                    "player",   mute.getPlayerName() != null ? mute.getPlayerName() : "",
                    "operator", ColorUtil.strip(mute.getOperator()),
                    "reason",   ColorUtil.strip(mute.getReason()),
                    "duration", TimeUtil.formatDuration(mute.getDuration()),
                    "id",       String.valueOf(mute.getId())));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return Collections.emptyList();
    }
}
