/*
 * Applies a timed ban. It checks permission and at least two arguments, resolves the target and
 * rejects self-bans and exempt targets. It then parses the duration and records the ban through
 * the core ban manager, where a null result is reported as an existing ban. On success an online
 * target is kicked first, then the sender is told. Last, the ban is broadcast to everyone or, when
 * silent, only to holders of altelor.notify.
 */
package net.altelor.folia.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.core.util.TimeUtil;
import net.altelor.folia.compat.FoliaVersionAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TempBanCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.ban.temp")) return true;
        if (args.length < 2) { send(sender, msg().format("error.usage", "usage", "/tempban <player> <duration> [reason]")); return true; }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        // Console senders skip this check because only Player senders carry a UUID to compare.
        if (sender instanceof Player && ((Player) sender).getUniqueId().equals(target.uuid)) { send(sender, msg().format("error.self-punish")); return true; }
        if (checkExempt(sender, target.name, "altelor.exempt.ban", target.online)) return true;

        // Parsing comes after resolution and the exemption check, so a bad duration is only
        // reported for a resolved, non-exempt target; a result of -1 marks the input invalid.
        long duration = TimeUtil.parse(args[1]);
        if (duration == -1) { send(sender, msg().format("error.invalid-duration", "input", args[1])); return true; }

        // Reason words start at the third argument, e.g. [Steve, 7d, -s, griefing] joins to "-s
        // griefing", which the next step reduces to "griefing".
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : msg().get("ban.temp-default-reason");
        boolean silent = false;
        // The "-s " prefix only silences the ban if the sender holds altelor.ban.silent. It is
        // removed from the reason either way.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.ban.silent"); }
        // Non-player senders record a null operator UUID, while their name is still passed as the
        // operator.
        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        Ban ban = core().getBanManager().ban(target.uuid, target.name, target.ip, reason, sender.getName(), operatorUUID, getServer(), duration, silent, null);
        if (ban == null) { send(sender, msg().format("ban.already-banned", "player", target.name)); return true; }

        if (target.online != null) {
            // formatPunishment fills the ban fields; {appeal-url} is replaced afterwards from the
            // appeal-url message.
            String kickMsg = msg().formatPunishment("ban.kick-message", ban);
            kickMsg = kickMsg.replace("{appeal-url}", msg().get("appeal-url"));
            // Only a target that resolvePlayer found online is kicked, and this happens before the
            // sender's confirmation and the broadcast.
            FoliaVersionAdapter.kick(target.online, kickMsg);
        }
        send(sender, msg().format("ban.banned", "player", target.name));
        if (!silent) {
            String broadcast = msg().formatPunishment("ban.broadcast", ban);
            for (Player p : Bukkit.getOnlinePlayers()) {
                FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        } else {
            // The silent variant is filtered per player by altelor.notify, so staff still learn of
            // the ban.
            String broadcast = msg().formatPunishment("ban.broadcast-silent", ban);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("altelor.notify")) FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        // Duration suggestions are a fixed list and are not filtered by what has already been
        // typed.
        if (args.length == 2) return Arrays.asList("1h", "1d", "7d", "30d", "perm");
        return Collections.emptyList();
    }
}
