// Stand-in for the BungeeCord proxy, written for this project; it is not the real host. The served
// bungeecord-api PluginManager loads plugins/*.jar by bungee.yml and dispatches commands and events;
// this class adds the players, the console and the console lines (join, chat, as, perm, op, quit,
// stop, or a command run as the console).
package net.altelor.stub.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.AsyncEvent;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class StandInProxy extends ProxyServer {

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static final Pattern COLOUR = Pattern.compile("[§&][0-9a-fk-orxA-FK-ORX]");

    private final File dir;
    private final Logger logger = Logger.getLogger("StandInProxy");
    private final PluginManager pluginManager;
    private final CommandSender console;
    private final ProxyConfig config;
    /** Online players by lower-case name, in join order. */
    private final Map<String, ProxiedPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Permissions and ops by lower-case name, kept whether the player is online or not. */
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();

    private StandInProxy(File dir) {
        this.dir = dir;
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
        console = connection(CommandSender.class, "CONSOLE", null, null);
        // dispatchCommand asks whether commands are logged: they are not.
        config = (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ProxyConfig.class}, (self, method, args) -> {
            if (method.getName().equals("isLogCommands")) return false;
            throw new UnsupportedOperationException(method.getName());
        });
    }

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(new File(args[0]));
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        print("[ready]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                proxy.handle(line.trim());
            } catch (Exception e) {
                proxy.logger.log(Level.WARNING, "Console line failed: " + line, e);
            }
        }
        proxy.stop();
    }

    private void handle(String line) throws Exception {
        String[] words = line.split(" ", 3);
        String name = words.length > 1 ? words[1] : null;
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "join" -> join(name, rest);
            case "chat" -> chat(name, rest);
            case "as" -> command(name, rest);
            case "perm" -> permissions.computeIfAbsent(key(name), k -> ConcurrentHashMap.newKeySet()).add(rest);
            case "op" -> ops.add(key(name));
            case "quit" -> leave(name);
            case "stop" -> stop();
            default -> {
                if (!pluginManager.dispatchCommand(console, line)) print("[unknown] " + line);
            }
        }
    }

    /** The login as BungeeCord does it: LoginEvent (waiting for its intents), then online and PostLoginEvent. */
    private void join(String name, String ip) throws Exception {
        // The UUID is always the offline-mode one and the port always 0, whereas BungeeCord in
        // online mode takes the UUID from the authenticated profile.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip), 0);
        PendingConnection pending = connection(PendingConnection.class, name, uuid, address);
        LoginEvent login = fire(done -> new LoginEvent(pending, done));
        if (login.isCancelled()) {
            print("refused " + name, login.getReason() == null ? "" : login.getReason().toLegacyText());
            return;
        }
        ProxiedPlayer player = connection(ProxiedPlayer.class, name, uuid, address);
        players.put(key(name), player);
        // The target server is null and no backend connect follows, unlike BungeeCord, which
        // connects the player to a server after PostLoginEvent.
        this.<PostLoginEvent>fire(done -> new PostLoginEvent(player, null, done));
        print("[joined " + name + "]");
    }

    /** Fires an AsyncEvent and waits until every plug-in that registered an intent has completed it. */
    private <T extends AsyncEvent<T>> T fire(Function<Callback<T>, T> create) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        pluginManager.callEvent(create.apply((event, error) -> done.complete(event)));
        return done.get();
    }

    private void chat(String name, String text) {
        // The receiver is null here, where BungeeCord passes the player's server connection.
        ChatEvent event = pluginManager.callEvent(new ChatEvent(online(name), null, text));
        if (event.isCancelled()) print("[chat-cancelled " + name + "]");
        else print("chat " + name, event.getMessage());
    }

    /** A command reaches the proxy as a chat message starting with "/". */
    private void command(String name, String line) {
        ProxiedPlayer player = online(name);
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, null, "/" + line));
        if (event.isCancelled()) print("command-cancelled " + name, line);
        else if (!pluginManager.dispatchCommand(player, event.getMessage().substring(1))) print("unknown", line);
    }

    private ProxiedPlayer online(String name) {
        ProxiedPlayer player = players.get(key(name));
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void leave(String name) {
        ProxiedPlayer player = players.remove(key(name));
        // Only PlayerDisconnectEvent fires here; there is no backend link, so BungeeCord's
        // ServerDisconnectEvent never fires.
        if (player != null) pluginManager.callEvent(new PlayerDisconnectEvent(player));
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * A player, a pending connection or the console (uuid null, every permission). Only the members
     * the plug-in calls do work; the others throw.
     */
    private <T> T connection(Class<T> type, String name, UUID uuid, InetSocketAddress address) {
        InvocationHandler handler = (self, method, args) -> switch (method.getName()) {
            case "getName", "getDisplayName" -> name;
            case "getUniqueId" -> uuid;
            case "getAddress", "getSocketAddress" -> address;
            case "hasPermission" -> uuid == null || ops.contains(key(name))
                    || permissions.getOrDefault(key(name), Set.of()).contains(args[0]);
            case "sendMessage", "sendMessages" -> {
                print("msg " + name, text(args[args.length - 1]));
                yield null;
            }
            case "disconnect" -> {
                print("kick " + name, text(args[0]));
                if (players.get(key(name)) == self) leave(name);
                yield null;
            }
            case "isConnected" -> players.get(key(name)) == self;
            case "toString" -> name;
            case "hashCode" -> System.identityHashCode(self);
            case "equals" -> self == args[0];
            default -> throw new UnsupportedOperationException(method.getName());
        };
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent component) return component.toLegacyText();
        if (message instanceof BaseComponent[] components) return BaseComponent.toLegacyText(components);
        if (message instanceof String[] lines) return String.join("\n", lines);
        return String.valueOf(message);
    }

    /** Prints one line per line of the text, colour codes stripped. */
    private static synchronized void print(String prefix, String text) {
        for (String line : COLOUR.matcher(text).replaceAll("").split("\n")) OUT.println("[" + prefix + "] " + line);
    }

    private static synchronized void print(String line) {
        OUT.println(line);
    }

    @Override
    public String getName() {
        return "StandInProxy";
    }

    @Override
    public String getVersion() {
        // A fixed value, not the running proxy's version.
        return "1.0.0";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Only no_permission has text here, any other key comes back as itself and args are
        // ignored, unlike BungeeCord, which formats messages from its bundle.
        return name.equals("no_permission") ? "You do not have permission to execute this command!" : name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(key(name));
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        for (ProxiedPlayer player : getPlayers()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        // No backend servers exist in this stub: the map is always empty and getServerInfo always
        // gives null.
        return Map.of();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        stop(null);
    }

    @Override
    public void stop(String reason) {
        // Plug-ins are disabled in getPlugins order and the process exits; the reason is ignored
        // and no player is kicked, whereas BungeeCord disconnects players with it.
        for (Plugin plugin : pluginManager.getPlugins()) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Error disabling " + plugin.getDescription().getName(), t);
            }
        }
        print("[stopped]");
        System.exit(0);
    }

    @Override
    public void registerChannel(String channel) {
        // Plug-in message channels are not supported here: registering throws and getChannels
        // always gives an empty list.
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getChannels() {
        return List.of();
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return new File(dir, "plugins");
    }

    @Override
    public TaskScheduler getScheduler() {
        // Throws here, where BungeeCord returns its task scheduler.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public void broadcast(String message) {
        for (ProxiedPlayer player : getPlayers()) player.sendMessage(message);
        console.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent... message) {
        for (ProxiedPlayer player : getPlayers()) player.sendMessage(message);
        console.sendMessage(message);
    }

    @Override
    public void broadcast(BaseComponent message) {
        for (ProxiedPlayer player : getPlayers()) player.sendMessage(message);
        console.sendMessage(message);
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return List.of();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        // Throws here, where BungeeCord returns the players whose names match the partial name.
        throw new UnsupportedOperationException();
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
