// Stand-in for the Velocity proxy, written for this project: loads plug-ins and drives them from
// console lines (protocol in the project's notes).
package net.altelor.stub.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInProxy implements ProxyServer, EventManager, CommandManager {

    private record Handler(Object listener, Method method) { }

    private record Call(CommandSource source, String alias, String[] arguments) implements SimpleCommand.Invocation { }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    /** Online players by lower-case name. */
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> perms = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final CommandSource console = new CommandSource() {
        @Override
        public void sendMessage(Component message) { print("msg CONSOLE", message); }
        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy();
        proxy.load(new File(args[0]));
        proxy.fire(new ProxyInitializeEvent());
        System.out.println("[ready]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) proxy.console(line.trim());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        proxy.fire(new ProxyShutdownEvent());
        System.out.println("[stopped]");
        System.exit(0);
    }

    /** Builds each plugins/*.jar's main class named by its velocity-plugin.json, with Guice. */
    private void load(File serverDir) {
        File[] jars = new File(serverDir, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        // Jars load in listFiles order with no dependency sorting, unlike Velocity, which orders
        // plug-ins by their declared dependencies.
        for (File jar : jars) {
            try {
                JsonObject desc;
                try (JarFile file = new JarFile(jar)) {
                    var entry = file.getJarEntry("velocity-plugin.json");
                    if (entry == null) continue;
                    desc = JsonParser.parseReader(new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String id = desc.get("id").getAsString();
                Path dataDirectory = serverDir.toPath().resolve("plugins").resolve(id);
                Logger logger = LoggerFactory.getLogger(id);
                ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInProxy.class.getClassLoader());
                Class<?> main = Class.forName(desc.get("main").getAsString(), true, loader);
                // Only ProxyServer, Logger and the @DataDirectory Path are bound, where Velocity
                // also injects the PluginContainer and its managers.
                Object plugin = Guice.createInjector(new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(ProxyServer.class).toInstance(StandInProxy.this);
                        bind(Logger.class).toInstance(logger);
                        bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
                    }
                }).getInstance(main);
                register(plugin, plugin);
                logger.info("Loaded {} {}", desc.has("name") ? desc.get("name").getAsString() : id,
                        desc.has("version") ? desc.get("version").getAsString() : "");
            } catch (Exception e) {
                System.err.println("Could not load " + jar + ": " + e);
                e.printStackTrace();
            }
        }
    }

    private void console(String line) {
        String[] w = line.split(" ", 3);
        String name = w.length > 1 ? w[1] : "";
        Player player = online.get(name.toLowerCase(Locale.ROOT));
        switch (w[0]) {
            case "join" -> join(name, w.length > 2 ? w[2] : "127.0.0.1");
            case "perm" -> perms.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> ConcurrentHashMap.newKeySet()).add(w[2]);
            case "op" -> ops.add(name.toLowerCase(Locale.ROOT));
            // Quit only drops the player and fires no event, unlike Velocity's DisconnectEvent.
            case "quit" -> online.remove(name.toLowerCase(Locale.ROOT));
            case "chat", "as" -> {
                if (player == null) {
                    System.err.println(name + " is not online");
                } else if (w[0].equals("as")) {
                    command(player, player.getUsername(), w.length > 2 ? w[2] : "");
                } else if (fire(new PlayerChatEvent(player, w[2])).getResult().isAllowed()) {
                    System.out.println("[chat " + player.getUsername() + "] " + w[2]);
                } else {
                    System.out.println("[chat-cancelled " + player.getUsername() + "]");
                }
            }
            default -> command(console, "CONSOLE", line);
        }
    }

    private void join(String name, String ip) {
        Player player = new OnlinePlayer(name, new InetSocketAddress(ip, 0));
        // LoginEvent is the only login event here; Velocity also fires PreLoginEvent before it and
        // PostLoginEvent after.
        LoginEvent event = fire(new LoginEvent(player));
        if (event.getResult().isAllowed()) {
            online.put(name.toLowerCase(Locale.ROOT), player);
            System.out.println("[joined " + name + "]");
        } else {
            print("refused " + name, event.getResult().getReasonComponent().orElse(Component.empty()));
        }
    }

    /** The command event, then the command found by name or alias if the source may use it. */
    private void command(CommandSource source, String name, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        if (!fire(new CommandExecuteEvent(source, line)).getResult().isAllowed()) {
            System.out.println("[command-cancelled " + name + "] " + line);
            return;
        }
        String[] parts = line.split(" ", 2);
        Call call = new Call(source, parts[0], parts.length > 1 && !parts[1].isEmpty() ? parts[1].split(" ") : new String[0]);
        if (!(commands.get(parts[0].toLowerCase(Locale.ROOT)) instanceof SimpleCommand command) || !command.hasPermission(call)) {
            System.out.println("[unknown] " + line);
            return;
        }
        command.execute(call);
    }

    /** Calls each @Subscribe method whose parameter takes the event, in registration order. */
    private <E> E fire(E event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                (e.getCause() != null ? e.getCause() : e).printStackTrace();
            }
        }
        return event;
    }

    /** Prints "[prefix] text" for each line of the component, colour codes stripped. */
    private static void print(String prefix, Component text) {
        String plain = LegacyComponentSerializer.legacySection().serialize(text).replaceAll("[§&][0-9a-fk-orxA-FK-ORX]", "");
        for (String part : plain.split("\n", -1)) System.out.println("[" + prefix + "] " + part);
    }

    @Override
    public void register(Object plugin, Object listener) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class) && m.getParameterCount() == 1) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m));
            }
        }
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) { return new CommandMeta.Builder(alias); }

    @Override
    public void register(CommandMeta meta, Command command) {
        for (String alias : meta.getAliases()) commands.put(alias.toLowerCase(Locale.ROOT), command);
    }

    @Override
    public EventManager getEventManager() { return this; }

    @Override
    public CommandManager getCommandManager() { return this; }

    @Override
    public Optional<Player> getPlayer(String username) { return Optional.ofNullable(online.get(username.toLowerCase(Locale.ROOT))); }

    @Override
    public Collection<Player> getAllPlayers() { return List.copyOf(online.values()); }

    private final class OnlinePlayer implements Player {
        private final String name;
        private final UUID uuid;
        private final InetSocketAddress address;

        OnlinePlayer(String name, InetSocketAddress address) {
            this.name = name;
            // Always the offline-mode UUID, whereas Velocity in online mode uses the authenticated
            // profile's UUID.
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.address = address;
        }

        @Override
        public UUID getUniqueId() { return uuid; }
        @Override
        public String getUsername() { return name; }
        @Override
        public InetSocketAddress getRemoteAddress() { return address; }

        @Override
        public void disconnect(Component reason) {
            print("kick " + name, reason);
            // Fires no DisconnectEvent, unlike Velocity; the two-argument remove leaves a newer
            // player of the same name in place.
            online.remove(name.toLowerCase(Locale.ROOT), this);
        }

        @Override
        public void sendMessage(Component message) { print("msg " + name, message); }

        @Override
        public boolean hasPermission(String permission) {
            String key = name.toLowerCase(Locale.ROOT);
            return ops.contains(key) || perms.getOrDefault(key, Set.of()).contains(permission);
        }
    }
}
