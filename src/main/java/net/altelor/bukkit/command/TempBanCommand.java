/*
 * Adds a required duration to BanCommand. The target is checked first, then the second argument is
 * parsed, and BanCommand.ban() does the storing, kicking and broadcast.
 */
package net.altelor.bukkit.command;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /tempban <player> <duration> [-s] [reason]. */
public class TempBanCommand extends BanCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.ban.temp")) return true;
        if (args.length < 2) return usage(sender, "/tempban <player> <duration> [reason]");

        ResolvedPlayer target = target(sender, args[0], "altelor.exempt.ban");
        if (target == null) return true;
        long duration = duration(sender, args[1]);
        // duration() has already sent the error. Stopping here keeps -1, which ban() reads as
        // permanent, from coming through this path.
        if (duration == -1) return true;
        ban(sender, target, duration, reason(sender, args, 2, "ban.temp-default-reason", "altelor.ban.silent"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions for the second argument; other positions fall back to online player names.
        if (args.length == 2) return Arrays.asList("1h", "1d", "7d", "30d", "perm");
        return super.onTabComplete(sender, command, alias, args);
    }
}
