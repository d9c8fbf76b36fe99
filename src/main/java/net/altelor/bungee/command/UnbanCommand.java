/*
 * Lifts a ban by player name. The UUID ban is tried first; if nothing was removed and an IP is
 * known, an IP ban on that address is tried. A single reply says whether either removal succeeded.
 */
package net.altelor.bungee.command;

import java.util.UUID;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class UnbanCommand extends BaseBungeeCommand {
    public UnbanCommand() { super("unban", "altelor.unban"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (noPermission(sender, "altelor.unban")) return;
        if (args.length < 1) { send(sender, msg().format("error.usage", "usage", "/unban <player>")); return; }
        var target = resolvePlayer(sender, args[0]);
        if (target == null) return;
        UUID opUUID = sender instanceof ProxiedPlayer p ? p.getUniqueId() : null;
        boolean removed = core().getBanManager().unban(target.uuid, sender.getName(), opUUID, null);
        // The IP fallback runs only when the UUID unban removed nothing and the resolved player
        // has an IP, so a UUID ban and an IP ban are never both lifted in one call.
        if (!removed && target.ip != null)
            removed = core().getBanManager().unbanIP(target.ip, sender.getName(), opUUID);
        send(sender, removed
                ? msg().format("ban.unbanned", "player", target.name)
                : msg().format("ban.not-banned", "player", target.name));
    }
}
