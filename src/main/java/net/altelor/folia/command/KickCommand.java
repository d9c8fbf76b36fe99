/*
 * Kicks an online player for a sender with altelor.kick. It rejects self-kicks and targets holding
 * altelor.exempt.kick, builds the reason and the optional silent flag, and records the kick
 * through the kick manager. Only after the record is saved does it disconnect the player with a
 * message built from the stored kick, confirm to the sender, and announce it publicly or only to
 * holders of altelor.notify.
 */
package net.altelor.folia.command;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Kick;
import net.altelor.core.util.IPUtil;
import net.altelor.folia.compat.FoliaVersionAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /kick <player> [-s] [reason...] [perm:altelor.kick]
 */
public class KickCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.kick")) return true;

        if (args.length < 1) {
            send(sender, msg().format("error.usage", "usage", "/kick <player> [reason]"));
            return true;
        }

        // Only online players with an exact name can be kicked. Stored offline players are
        // reported as not found.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            send(sender, msg().format("error.player-not-found", "player", args[0]));
            return true;
        }

        // The self-kick check applies only to player senders.
        if (sender instanceof Player && ((Player) sender).getUniqueId().equals(target.getUniqueId())) {
            send(sender, msg().format("error.self-punish"));
            return true;
        }

        // Only the permission is checked here. There is no LuckPerms weight comparison as in
        // checkExempt.
        if (target.hasPermission("altelor.exempt.kick")) {
            send(sender, msg().format("error.player-exempt", "player", target.getName()));
            return true;
        }

        String reason;
        boolean silent = false;

        if (args.length > 1) {
            // Every word after the player name is joined with single spaces: "/kick Steve too
            // loud" gives "too loud".
            reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        } else {
            reason = msg().get("kick.default-reason");
        }

        // "-s" counts only as the first word of the reason followed by a space. "/kick Steve -s
        // spam" gives reason "spam", while "/kick Steve -s" keeps "-s" as the reason. Without
        // altelor.kick.silent, the flag is still stripped but the kick stays public.
        if (reason.startsWith("-s ")) {
            reason = reason.substring(3).trim();
            silent = sender.hasPermission("altelor.kick.silent");
        }

        // Console senders have no UUID
        final UUID operatorUUID = (sender instanceof Player)
                ? ((Player) sender).getUniqueId() : null;

        final InetSocketAddress addr = target.getAddress();
        final String ip = addr != null && addr.getAddress() != null
                ? IPUtil.cleanIP(addr.getAddress().getHostAddress()) : "0.0.0.0";

        Kick kick = core().getKickManager().kick(
                target.getUniqueId(), target.getName(), ip,
                reason, sender.getName(), operatorUUID, getServer(), silent, null);

        // A null result means nothing was recorded. The player stays connected and the sender sees
        // a database error.
        if (kick == null) {
            send(sender, msg().format("error.database-error"));
            return true;
        }

        // Kick the player
        String kickMsg = msg().formatPunishment("kick.kick-message", kick);
        // The message comes from the stored Kick record rather than the local reason string.
        FoliaVersionAdapter.kick(target, kickMsg);

        send(sender, msg().format("kick.kicked", "player", target.getName()));

        // Broadcast
        if (!silent) {
            // Every online player receives the public announcement.
            String broadcast = msg().format("kick.broadcast",
                    "player", target.getName(), "operator", sender.getName(), "reason", reason);
            for (Player p : Bukkit.getOnlinePlayers()) {
                FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        } else {
            // A silent kick is announced only to online holders of altelor.notify.
            String broadcast = msg().format("kick.broadcast-silent",
                    "player", target.getName(), "operator", sender.getName(), "reason", reason);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("altelor.notify")) {
                    FoliaVersionAdapter.sendMessage(p, broadcast);
                }
            }
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filterTabComplete(onlinePlayerNames(), args[0]);
        }
        return Collections.emptyList();
    }
}
