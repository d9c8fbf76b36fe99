/*
 * Applies a timed mute. It checks permission and two arguments, resolves the target, rejects
 * self-mutes and exempt targets, and parses the duration. It then records the mute through the
 * core mute manager. A null result is reported as an existing mute. On success the sender is told,
 * then the mute is broadcast to all online players, or, when silent, only to holders of
 * altelor.notify. Unlike TempBanCommand, an online target is not removed from the server.
 */
package net.altelor.folia.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Mute;
import net.altelor.core.util.TimeUtil;
import net.altelor.folia.compat.FoliaVersionAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TempMuteCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.mute.temp")) return true;
        if (args.length < 2) { send(sender, msg().format("error.usage", "usage", "/tempmute <player> <duration> [reason]")); return true; }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        // Console senders skip the self-mute check since only Player senders carry a UUID.
        if (sender instanceof Player && ((Player) sender).getUniqueId().equals(target.uuid)) { send(sender, msg().format("error.self-punish")); return true; }
        if (checkExempt(sender, target.name, "altelor.exempt.mute", target.online)) return true;

        // The duration is parsed only after the target passes resolution and exemption; -1 from
        // TimeUtil.parse is treated as unparseable input.
        long duration = TimeUtil.parse(args[1]);
        if (duration == -1) { send(sender, msg().format("error.invalid-duration", "input", args[1])); return true; }

        // Reason words begin at the third argument, e.g. [Steve, 1h, -s, caps] joins to "-s caps".
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : msg().get("mute.temp-default-reason");
        boolean silent = false;
        // The "-s " prefix is always stripped, but the mute is only silent with
        // altelor.mute.silent.
        if (reason.startsWith("-s ")) { reason = reason.substring(3).trim(); silent = sender.hasPermission("altelor.mute.silent"); }
        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        // The parsed duration goes where MuteCommand passes -1; a null return is reported as an
        // existing mute.
        Mute mute = core().getMuteManager().mute(target.uuid, target.name, target.ip, reason, sender.getName(), operatorUUID, getServer(), duration, silent, null);
        if (mute == null) { send(sender, msg().format("mute.already-muted", "player", target.name)); return true; }

        send(sender, msg().format("mute.muted", "player", target.name));
        if (!silent) {
            String broadcast = msg().formatPunishment("mute.broadcast", mute);
            for (Player p : Bukkit.getOnlinePlayers()) {
                FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        } else {
            // Only players holding altelor.notify receive the silent variant.
            String broadcast = msg().formatPunishment("mute.broadcast-silent", mute);
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("altelor.notify")) FoliaVersionAdapter.sendMessage(p, broadcast);
            }
        }
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        // Fixed duration suggestions, not narrowed by the typed prefix.
        if (args.length == 2) return Arrays.asList("30m", "1h", "6h", "1d", "7d");
        return Collections.emptyList();
    }
}
