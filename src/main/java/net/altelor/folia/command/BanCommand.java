/*
 * Permanently bans a player. It checks permission, resolves the target, refuses self-bans and
 * exempt targets, then builds the reason and silent flag from the remaining arguments. The ban
 * manager records the ban with duration -1. On success, an online target is kicked with the
 * formatted ban message, and the ban is announced either to every online player or, when silent,
 * only to holders of altelor.notify.
 */
package net.altelor.folia.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Ban;
import net.altelor.folia.compat.FoliaVersionAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.ban")) return true;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/ban <player> [reason]"));
            return true;
        }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        // Only player senders can trip this check, since the console has no UUID to compare.
        if (sender instanceof Player && ((Player) sender).getUniqueId().equals(target.uuid)) {
            send(sender, msg().format("error.self-punish"));
            return true;
        }

        // checkExempt receives the online Player object, which is null when the target is offline.
        if (checkExempt(sender, target.name, "altelor.exempt.ban", target.online)) return true;

        // Everything after the name is joined with single spaces. For example, "/ban Steve x-ray
        // use" gives the reason "x-ray use".
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : msg().get("ban.default-reason");
        boolean silent = false;
        // Only a leading "-s " followed by a space is stripped. Example: "-s griefing" becomes
        // "griefing". Without altelor.ban.silent the flag is still removed, but the ban is
        // announced publicly.
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = sender.hasPermission("altelor.ban.silent");
        }

        // The console and other non-player senders are recorded with a null operator UUID.
        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        Ban ban = core().getBanManager().ban(target.uuid, target.name, target.ip, reason,
            sender.getName(), operatorUUID, getServer(), -1L, silent, null);

        // A null result from the ban manager is reported to the sender as the player already being
        // banned, and nothing is kicked or announced.
        if (ban == null) {
            send(sender, msg().format("ban.already-banned", "player", target.name));
            return true;
        }

        if (target.online != null) {
            String kickMsg = msg().formatPunishment("ban.kick-message", ban);
            // The {appeal-url} placeholder is filled in after formatPunishment, using the
            // "appeal-url" message.
            kickMsg = kickMsg.replace("{appeal-url}", msg().get("appeal-url"));
            FoliaVersionAdapter.kick(target.online, kickMsg);
        }

        send(sender, msg().format("ban.banned", "player", target.name));

        // Silent bans are shown only to holders of altelor.notify.
        if (!silent) {
            String broadcast = msg().formatPunishment("ban.broadcast", ban);
            for (Player p : Bukkit.getOnlinePlayers()) FoliaVersionAdapter.sendMessage(p, broadcast);
        } else {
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
        return Collections.emptyList();
    }
}
