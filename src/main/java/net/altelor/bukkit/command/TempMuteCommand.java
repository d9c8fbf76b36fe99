/*
 * Adds a required duration to MuteCommand. The target checks run first, then the second argument
 * is parsed as a duration, and MuteCommand.mute() stores and announces the mute.
 */
package net.altelor.bukkit.command;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** /tempmute <player> <duration> [-s] [reason]. */
public class TempMuteCommand extends MuteCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.mute.temp")) return true;
        if (args.length < 2) return usage(sender, "/tempmute <player> <duration> [reason]");

        ResolvedPlayer target = target(sender, args[0], "altelor.exempt.mute");
        if (target == null) return true;
        long duration = duration(sender, args[1]);
        // An unreadable duration has already been reported by duration(). Returning keeps its -1,
        // the permanent value for mute(), out of the call.
        if (duration == -1) return true;
        mute(sender, target, duration, reason(sender, args, 2, "mute.temp-default-reason", "altelor.mute.silent"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Duration suggestions while the second argument is typed.
        if (args.length == 2) return Arrays.asList("30m", "1h", "6h", "1d", "7d");
        return super.onTabComplete(sender, command, alias, args);
    }
}
