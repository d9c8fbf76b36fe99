// Stand-in for a Bukkit/Paper server, written for this project; with stub-folia on the class path
// it is a Folia server. It loads the plug-ins, then takes console lines (protocol: README.md).
package net.altelor.stub.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%6$s%n");
    }

    private static final Logger LOG = Logger.getLogger("StandIn");
    private static final Pattern COLOUR = Pattern.compile("[§&][0-9a-fk-orxA-FK-ORX]");

    private interface Action {
        void run() throws Exception;
    }

    private final File serverDir;
    private final JavaPluginLoader loader;
    private final StandInPluginManager pluginManager;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final Map<String, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    /**
     * The plug-in is ignored, so a disabled one can still schedule, where Bukkit throws
     * IllegalPluginAccessException. The task runs on the next turn of the server thread rather
     * than on a tick, and the returned task has no state.
     */
    private final BukkitScheduler scheduler = (plugin, task) -> {
        onServerThread(task::run);
        return new BukkitTask() { };
    };
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("msg CONSOLE", message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    private StandInServer(File serverDir) {
        this.serverDir = serverDir;
        this.loader = new JavaPluginLoader(new File(serverDir, "plugins"));
        this.pluginManager = new StandInPluginManager(loader);
    }

    /** Usage: StandInServer <serverDir> [--plugins ProtectCord,LuckPerms,Vault] */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: StandInServer <serverDir> [--plugins ProtectCord,LuckPerms,Vault]");
            System.exit(2);
        }
        List<String> builtIns = args.length > 2 && args[1].equals("--plugins") ? List.of(args[2].split(",")) : List.of();
        StandInServer server = new StandInServer(new File(args[0]));
        Bukkit.setServer(server);
        try {
            server.thread.submit(() -> server.start(builtIns)).get();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Could not start", e);
            System.exit(1);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // One line at a time: what a line schedules on the server thread runs before the next line.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String command = line.stripLeading();
            if (!command.isEmpty()) {
                server.onServerThread(() -> server.console(command)).get();
            }
        }
        server.onServerThread(server::stop);
    }

    /** Built-in plug-ins first, so that the jars' plug-ins see them enabled. */
    private void start(List<String> builtIns) {
        List<JavaPlugin> builtIn = new ArrayList<>();
        for (String name : builtIns) {
            JavaPlugin plugin = BuiltInPlugins.create(name.trim(), this);
            loader.initialize(plugin, new PluginDescriptionFile(name.trim(), "1.0.0", plugin.getClass().getName()));
            builtIn.add(plugin);
        }
        pluginManager.enableAll(builtIn);
        File[] jars = new File(serverDir, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    loaded.add(loader.loadPlugin(jar));
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, "Could not load " + jar, e);
                }
            }
        }
        pluginManager.enableAll(loaded);
        out.println("[ready]");
    }

    private void console(String line) throws Exception {
        String[] words = line.split(" ", 3);
        int needed = switch (words[0]) {
            case "join", "chat", "as", "tab", "perm" -> 3;
            case "op", "quit" -> 2;
            default -> 1;
        };
        StandInPlayer player = words.length > 1 ? online.get(key(words[1])) : null;
        if (words.length < needed || (words[0].equals("chat") || words[0].equals("as")) && player == null) {
            out.println("[unknown] " + line);
            return;
        }
        switch (words[0]) {
            case "join" -> join(words[1], words[2]);
            case "chat" -> chat(player, words[2]);
            case "as" -> runAs(player, words[2].startsWith("/") ? words[2].substring(1) : words[2]);
            case "tab" -> tab(words[1].equalsIgnoreCase("console") ? console : player, words[2], line);
            case "perm" -> permissions.computeIfAbsent(key(words[1]), k -> new CopyOnWriteArraySet<>()).add(words[2]);
            case "op" -> ops.add(key(words[1]));
            // Removes the player without firing PlayerQuitEvent, which Bukkit calls when a player
            // leaves.
            case "quit" -> online.remove(key(words[1]));
            case "stop" -> stop();
            default -> dispatch(console, line);
        }
    }

    /** The pre-login event runs on its own thread; an allowed player is online for the join event. */
    private void join(String name, String ip) throws Exception {
        InetAddress address = InetAddress.getByName(ip);
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, address, id);
        async(() -> pluginManager.callEvent(login));
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("refused " + name, login.getKickMessage());
            return;
        }
        StandInPlayer previous = online.get(key(name));
        if (previous != null) {
            previous.kickPlayer("You logged in from another location");
        }
        StandInPlayer player = new StandInPlayer(this, name, id, new InetSocketAddress(address, 50000));
        online.put(key(name), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        if (isOnline(player)) {
            out.println("[joined " + name + "]");
        }
    }

    private void chat(StandInPlayer player, String text) throws Exception {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        async(() -> pluginManager.callEvent(event));
        if (event.isCancelled()) {
            out.println("[chat-cancelled " + player.getName() + "]");
        } else {
            // Only the message is printed and the event's format and recipients are ignored.
            // Bukkit formats the line and sends it to each recipient.
            print("chat " + player.getName(), event.getMessage());
        }
    }

    private void runAs(StandInPlayer player, String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            out.println("[command-cancelled " + player.getName() + "] " + line);
        } else {
            dispatch(player, event.getMessage().substring(1));
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null) {
            out.println("[unknown] " + line);
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Without arguments the command names complete, as in Bukkit. */
    private void tab(CommandSender sender, String commandLine, String line) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (sender == null || parts.length > 1 && command == null) {
            out.println("[unknown] " + line);
            return;
        }
        List<String> completions = parts.length == 1
                ? pluginManager.getCommandNames().stream().filter(n -> n.startsWith(parts[0].toLowerCase())).toList()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        out.println("[tab] " + String.join(",", completions));
    }

    private void stop() {
        pluginManager.disableAll();
        out.println("[stopped]");
        System.exit(0);
    }

    private static void async(Runnable task) throws InterruptedException {
        Thread worker = new Thread(task, "Async event thread");
        worker.start();
        worker.join();
    }

    private Future<?> onServerThread(Action action) {
        return thread.submit(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                LOG.log(Level.SEVERE, "Error on the server thread", t);
            }
        });
    }

    /** One line per part of the text, colour codes stripped. */
    void print(String prefix, String text) {
        synchronized (out) {
            for (String part : COLOUR.matcher(String.valueOf(text)).replaceAll("").split("\n")) {
                out.println("[" + prefix + "] " + part);
            }
        }
    }

    void kick(StandInPlayer player, String message) {
        // No PlayerKickEvent or PlayerQuitEvent is fired before the player goes, unlike Bukkit.
        if (online.remove(key(player.getName()), player)) {
            print("kick " + player.getName(), message);
        }
    }

    /** Folia's entity scheduler: the task runs on the server thread while the player is online. */
    ScheduledTask runForEntity(StandInPlayer player, Consumer<ScheduledTask> task, Runnable retired) {
        if (!isOnline(player)) {
            return null;
        }
        ScheduledTask handle = new ScheduledTask() { };
        onServerThread(() -> {
            if (isOnline(player)) {
                task.accept(handle);
            } else if (retired != null) {
                retired.run();
            }
        });
        return handle;
    }

    private boolean isOnline(StandInPlayer player) {
        return online.get(key(player.getName())) == player;
    }

    boolean isOp(String name) {
        return ops.contains(key(name));
    }

    /** Whether a player has a node not given with `perm`: the plugin.yml default. */
    boolean hasByDefault(String node, boolean op) {
        return pluginManager.hasByDefault(node, op);
    }

    /** The nodes given with `perm`, in that order. */
    Set<String> getPermissions(String name) {
        return permissions.getOrDefault(key(name), Set.of());
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "1.0.0-stand-in (MC: 1.20.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed to offline mode, matching the name-based UUIDs that join gives.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.get(key(name));
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return pluginManager.getCommand(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
