/*
 * Lifts a mute. It resolves the named player and asks the mute manager to remove the mute by UUID.
 * If nothing was removed, it retries against the player's IP mute when an address is known. The
 * sender is told whether anything was removed.
 */
package net.altelor.folia.command;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnmuteCommand extends BaseCommand {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (noPermission(sender, "altelor.unmute")) return true;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/unmute <player>")); return true; }

        ResolvedPlayer target = resolvePlayer(sender, args[0]);
        if (target == null) return true;

        UUID operatorUUID = sender instanceof Player ? ((Player) sender).getUniqueId() : null;
        // The trailing null is passed through to the manager unchanged, as in the IP call below.
        boolean removed = core().getMuteManager().unmute(target.uuid, sender.getName(), operatorUUID, null);
        // Runs only when the UUID removal found nothing and the resolved player has an address.
        if (!removed && target.ip != null) removed = core().getMuteManager().unmuteIP(target.ip, sender.getName(), operatorUUID, null);
        if (!removed) send(sender, msg().format("mute.not-muted", "player", target.name));
        else send(sender, msg().format("mute.unmuted", "player", target.name));
        return true;
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        return Collections.emptyList();
    }
}
