package net.altelor.bukkit.command;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.altelor.bukkit.AlteLorBukkit;
import net.altelor.bukkit.hook.LuckPermsHook;
import net.altelor.bukkit.hook.ProtectCordHook;
import net.altelor.core.AlteLorCore;
import net.altelor.core.config.MessageManager;
import net.altelor.core.model.Ban;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.util.ColorUtil;
import net.altelor.core.util.IPUtil;
import net.altelor.core.util.TimeUtil;
import net.altelor.universal.AlteLorUniversal;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Shared base for the Bukkit commands: permission gate, player lookup, exemption check and output.
 * The hooks are those of whichever start is running, AlteLorBukkit or AlteLorUniversal.
 */
public abstract class BaseCommand implements CommandExecutor, TabCompleter {

    protected AlteLorCore core() {
        return AlteLorCore.getInstance();
    }

    protected MessageManager msg() {
        return core().getMessageManager();
    }

    /** Players get colour codes translated, any other sender gets them stripped. */
    protected void send(CommandSender sender, String message) {
        sender.sendMessage(sender instanceof Player ? ColorUtil.translate(message) : ColorUtil.strip(message));
    }

    /** Each newline-separated part goes out as its own message. */
    protected void sendLines(CommandSender sender, String message) {
        for (String line : message.split("\n")) send(sender, line);
    }

    /** True (caller stops) when the sender lacks the permission; sends error.no-permission. */
    protected boolean noPermission(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return false;
        send(sender, msg().format("error.no-permission"));
        return true;
    }

    /** Sends the usage line; returns true for the caller to return. */
    protected boolean usage(CommandSender sender, String usage) {
        send(sender, msg().format("error.usage", "usage", usage));
        return true;
    }

    /** To every online player, or when silent only to holders of altelor.notify. */
    protected void broadcast(String message, boolean silent) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!silent || p.hasPermission("altelor.notify")) send(p, message);
        }
    }

    /** Disconnects a banned player with ban.kick-message, {appeal-url} filled in. */
    protected void kickBanned(Player player, Ban ban) {
        String kickMsg = msg().formatPunishment("ban.kick-message", ban).replace("{appeal-url}", msg().get("appeal-url"));
        player.kickPlayer(ColorUtil.translate(kickMsg));
    }

    /** Console senders have no UUID. */
    protected UUID operatorUUID(CommandSender sender) {
        return sender instanceof Player ? ((Player) sender).getUniqueId() : null;
    }

    /**
     * The arguments from index from on, joined, or the message at defaultKey when there are none.
     * A leading "-s " is always removed; it makes the punishment silent only with silentPermission.
     */
    protected Reason reason(CommandSender sender, String[] args, int from, String defaultKey, String silentPermission) {
        String text = args.length > from ? String.join(" ", Arrays.copyOfRange(args, from, args.length)) : msg().get(defaultKey);
        if (!text.startsWith("-s ")) return new Reason(text, false);
        return new Reason(text.substring(3).trim(), sender.hasPermission(silentPermission));
    }

    /** TimeUtil.parse of the input; -1, after error.invalid-duration, for input it cannot read. */
    protected long duration(CommandSender sender, String input) {
        long duration = TimeUtil.parse(input);
        if (duration == -1) send(sender, msg().format("error.invalid-duration", "input", input));
        return duration;
    }

    /** The player's IP: ProtectCord's real address when the hook gives one, else the socket address. */
    protected String ipOf(Player player) {
        ProtectCordHook pcHook = hook(AlteLorBukkit::getProtectCordHook, AlteLorUniversal::getProtectCordHook);
        String real = pcHook != null ? pcHook.getRealIP(player.getUniqueId()) : null;
        if (real != null) return IPUtil.cleanIP(real);
        InetSocketAddress addr = player.getAddress();
        return IPUtil.cleanIP(addr != null && addr.getAddress() != null ? addr.getAddress().getHostAddress() : "0.0.0.0");
    }

    /**
     * An online player by exact name, else the stored record (whose IP may be null). Null, after
     * error.player-not-found, when neither exists.
     */
    protected ResolvedPlayer resolvePlayer(CommandSender sender, String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return new ResolvedPlayer(online.getUniqueId(), online.getName(), ipOf(online), online);

        FluxPlayer fp = core().getPlayerManager().getPlayerByName(name);
        if (fp != null) return new ResolvedPlayer(fp.getUUID(), fp.getName(), fp.getIp(), null);

        send(sender, msg().format("error.player-not-found", "player", name));
        return null;
    }

    /**
     * The target of ban, mute and warn: resolved, not the sender itself and not exempt. Null when
     * a check stopped the command (its message sent).
     */
    protected ResolvedPlayer target(CommandSender sender, String name, String exemptPermission) {
        ResolvedPlayer target = resolvePlayer(sender, name);
        if (target == null) return null;
        if (target.uuid.equals(operatorUUID(sender))) {
            send(sender, msg().format("error.self-punish"));
            return null;
        }
        return checkExempt(sender, target.name, exemptPermission, target.online) ? null : target;
    }

    /**
     * True (message sent) when the online target holds the exempt permission or, for a player
     * sender, has a higher LuckPerms weight. Offline targets are never exempt.
     */
    protected boolean checkExempt(CommandSender sender, String targetName, String exemptPermission, Player targetOnline) {
        if (targetOnline == null) return false;
        boolean exempt = targetOnline.hasPermission(exemptPermission);
        if (!exempt && sender instanceof Player) {
            LuckPermsHook lp = hook(AlteLorBukkit::getLuckPermsHook, AlteLorUniversal::getLuckPermsHook);
            exempt = lp != null && lp.isHigherWeight(targetOnline, (Player) sender);
        }
        if (exempt) send(sender, msg().format("error.player-exempt", "player", targetName));
        return exempt;
    }

    protected String getServer() {
        return core().getConfigManager().getString("general.server-name", "Survival");
    }

    protected List<String> onlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
        return names;
    }

    /** The options that start with partial, ignoring case. */
    protected List<String> filterTabComplete(List<String> options, String partial) {
        List<String> result = new ArrayList<>();
        for (String opt : options) {
            if (opt.toLowerCase().startsWith(partial.toLowerCase())) result.add(opt);
        }
        return result;
    }

    /** Online player names for the first argument, nothing after it. */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return filterTabComplete(onlinePlayerNames(), args[0]);
        return Collections.emptyList();
    }

    /** A hook of the running start: AlteLorBukkit, else AlteLorUniversal; null without either. */
    private static <T> T hook(Function<AlteLorBukkit, T> bukkit, Function<AlteLorUniversal, T> universal) {
        if (AlteLorBukkit.getInstance() != null) return bukkit.apply(AlteLorBukkit.getInstance());
        return AlteLorUniversal.getInstance() != null ? universal.apply(AlteLorUniversal.getInstance()) : null;
    }

    protected record Reason(String text, boolean silent) {
    }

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
