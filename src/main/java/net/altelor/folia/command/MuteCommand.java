/*
 * Mutes a player without a duration. After permission, argument, self-target and exemption checks,
 * it builds a reason and asks the core mute manager to record the mute. A null result from the
 * manager is reported as an existing mute, and nothing is broadcast. On success the sender is told
 * first. Then every online player gets the broadcast, or, for a silent mute, only holders of
 * altelor.notify get the silent variant.
 */
package net.altelor.folia.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Mute;
import net.altelor.folia.compat.FoliaVersionAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.mute")) return true;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/mute <player> [reason]")); return true; }

        // resolvePlayer receives the sender, so a null result ends the command here with no
        // further message from this method.
        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        // Only Player senders reach the UUID comparison, so the console can never trip the
        // self-punish message.
        if (sender instanceof Player && ((Player) sender).getUniqueId().equals(target.uuid)) { send(sender, msg().format("error.self-punish")); return true; }
        if (checkExempt(sender, target.name, "altelor.exempt.mute", target.online)) return true;

        // Words after the name are rejoined with single spaces, e.g. [Steve, -s, spam, links]
        // gives "-s spam links".
        String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : msg().get("mute.default-reason");
        boolean silent = false;
        // The prefix needs a trailing space, so a lone "-s" argument stays as the reason and the
        // mute is not silent.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.mute.silent"); }
        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        // -1 is passed as the duration, where TempMuteCommand passes a value parsed from its
        // second argument.
        Mute mute = core().getMuteManager().mute(target.uuid, target.name, target.ip, reason, sender.getName(), operatorUUID, getServer(), -1, silent, null);
        if (mute == null) { send(sender, msg().format("mute.already-muted", "player", target.name)); return true; }

        send(sender, msg().format("mute.muted", "player", target.name));
        if (!silent) {
            String broadcast = msg().formatPunishment("mute.broadcast", mute);
            for (Player p : Bukkit.getOnlinePlayers()) {
                FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        } else {
            // The sender may see this line too if online with altelor.notify, in addition to the
            // confirmation above.
            String broadcast = msg().formatPunishment("mute.broadcast-silent", mute);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("altelor.notify")) FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        return Collections.emptyList();
    }
}
