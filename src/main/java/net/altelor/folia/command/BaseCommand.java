/*
 * Gives every command shared helpers. It reaches the core singleton, sends messages with separate
 * handling for players and other senders, and runs a permission gate. It also resolves a player by
 * name, checking online players first and then stored records, and checks whether a target is
 * exempt. Commands call noPermission first and then resolvePlayer. Both helpers send their own
 * error message, so callers only return. Tab helpers filter names by a case-insensitive prefix.
 */
package net.altelor.folia.command;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.altelor.core.AlteLorCore;
import net.altelor.core.api.PlayerManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.altelor.folia.AlteLorFolia;
import net.altelor.folia.compat.FoliaVersionAdapter;
import net.altelor.folia.hook.LuckPermsHook;
import net.altelor.folia.hook.ProtectCordHook;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public abstract class BaseCommand implements CommandExecutor, TabCompleter {

    /**
     * The singleton is fetched on every call and never cached, so the core must exist before any
     * command runs.
     */
    protected AlteLorCore core() {
        return AlteLorCore.getInstance();
    }

    protected MessageManager msg() {
        return core().getMessageManager();
    }

    /**
     * Players get the message through FoliaVersionAdapter. Other senders, such as the console, get
     * the text after ColorUtil.strip.
     */
    protected void send(CommandSender sender, String message) {
        if (sender instanceof Player) {
            FoliaVersionAdapter.sendMessage((Player) sender, message);
        } else {
            sender.sendMessage(ColorUtil.strip(message));
        }
    }

    protected void sendLines(CommandSender sender, String message) {
        // Each newline-separated part goes out as its own message.
        for (String line : message.split("\n")) {
            send(sender, line);
        }
    }

    /**
     * Check if sender has permission. Sends "no-permission" message if not.
     */
    protected boolean noPermission(CommandSender sender, String permission) {
        // The result is inverted: true means denied and the message has already been sent. This
        // allows the pattern "if (noPermission(...)) return true;".
        if (!sender.hasPermission(permission)) {
            send(sender, msg().format("error.no-permission"));
            return true;
        }
        return false;
    }

    /**
     * Resolve a player name to UUID and IP. Checks online players first, then DB.
     * Returns null if not found (and sends error).
     */
    protected ResolvedPlayer resolvePlayer(CommandSender sender, String name) {
        // Only an exact name match among online players counts here.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            InetSocketAddress rawAddr = online.getAddress();
            String baseIP = rawAddr != null && rawAddr.getAddress() != null
                    ? IPUtil.cleanIP(rawAddr.getAddress().getHostAddress()) : "0.0.0.0";
            // Use ProtectCord real IP if available
            ProtectCordHook pcHook = AlteLorFolia.getInstance().getProtectCordHook();
            String ip;
            // The IP from the ProtectCord hook wins when the hook exists and returns a value.
            // Otherwise the socket IP is used.
            if (pcHook != null) {
                String real = pcHook.getRealIP(online.getUniqueId());
                ip = real != null ? IPUtil.cleanIP(real) : baseIP;
            } else {
                ip = baseIP;
            }
            return new ResolvedPlayer(online.getUniqueId(), online.getName(), ip, online);
        }

        PlayerManager pm = core().getPlayerManager();
        FluxPlayer fp = pm.getPlayerByName(name);
        if (fp != null) {
            // For offline players, the stored IP is passed through unchanged. Callers check it for
            // null before using it.
            return new ResolvedPlayer(fp.getUUID(), fp.getName(), fp.getIp(), null);
        }

        // The not-found message is sent here, so callers just return when the result is null.
        send(sender, msg().format("error.player-not-found", "player", name));
        return null;
    }

    /**
     * Check if target player is exempt. Checks permission and LuckPerms weight.
     * Returns true if exempt (already sent message).
     */
    protected boolean checkExempt(CommandSender sender, String targetName, String exemptPermission, Player targetOnline) {
        // Only online targets can be exempt through this method. Offline targets always return
        // false.
        if (targetOnline != null && targetOnline.hasPermission(exemptPermission)) {
            send(sender, msg().format("error.player-exempt", "player", targetName));
            return true;
        }
        // The LuckPerms weight comparison runs only when a player punishes an online player.
        // Console senders skip it.
        if (sender instanceof Player && targetOnline != null) {
            LuckPermsHook lp = AlteLorFolia.getInstance().getLuckPermsHook();
            if (lp != null && lp.isHigherWeight(targetOnline, (Player) sender)) {
                send(sender, msg().format("error.player-exempt", "player", targetName));
                return true;
            }
        }
        return false;
    }

    protected String getServer() {
        return core().getConfigManager().getString("general.server-name", "Survival");
    }

    // ── Tab completion helpers ───────────────────────────────

    /**
     * Return the names of all online players.
     */
    protected List<String> onlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            names.add(p.getName());
        }
        return names;
    }

    /**
     * Filter a list of completions by a prefix (case-insensitive).
     */
    protected List<String> filterTabComplete(List<String> options, String partial) {
        List<String> result = new ArrayList<>();
        for (String opt : options) {
            // Matching ignores case, and an empty partial keeps every option: "MI" keeps "migrate"
            // from the subcommand list.
            if (opt.toLowerCase().startsWith(partial.toLowerCase())) {
                result.add(opt);
            }
        }
        return result;
    }

    /**
     * Default tab completion: returns empty list. Subclasses override this.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return Collections.emptyList();
    }

    /**
     * Holds resolved player info.
     */
    protected static class ResolvedPlayer {
        public final UUID uuid;
        public final String name;
        public final String ip;
        public final Player online; // null if offline

        ResolvedPlayer(UUID uuid, String name, String ip, Player online) {
            this.uuid = uuid;
            this.name = name;
            this.ip = ip;
            this.online = online;
        }
    }
}
