// Stand-ins for the ProtectCord, LuckPerms and Vault plug-ins, written for this project: only what
// AlteLor's hooks reach.
package net.altelor.stub.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Function;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * When no plug-in is free of pending (soft) dependencies, the first pending one is enabled anyway;
 * Bukkit refuses to load such a plug-in.
 */
final class BuiltInPlugins {

    private BuiltInPlugins() {
    }

    static JavaPlugin create(String name, StandInServer server) {
        return switch (name) {
            case "ProtectCord" -> new ProtectCord();
            case "LuckPerms" -> new LuckPerms(server);
            case "Vault" -> new Vault();
            default -> throw new IllegalArgumentException("No built-in plug-in " + name);
        };
    }

    /**
     * Puts the address a player joined from into their `real_address` metadata on join. It has no
     * API class.
     */
    static final class ProtectCord extends JavaPlugin implements Listener {

        @Override
        public void onEnable() {
            getServer().getPluginManager().registerEvents(this, this);
        }

        @EventHandler(priority = EventPriority.LOWEST)
        public void onJoin(PlayerJoinEvent event) {
            Player player = event.getPlayer();
            String real = player.getAddress().getAddress().getHostAddress();
            player.setMetadata("real_address", () -> real);
        }
    }

    /**
     * Serves LuckPermsProvider.get(): a user is an online player whose primary group is the first
     * `group.<name>` permission given with `perm` (else "default"); a group exists when
     * plugins/LuckPerms/groups.yml (`<group>: <weight>`) names it.
     */
    static final class LuckPerms extends JavaPlugin {

        private final StandInServer server;

        LuckPerms(StandInServer server) {
            this.server = server;
        }

        @Override
        public void onEnable() {
            UserManager users = proxy(UserManager.class, Map.of("getUser", a -> user(a[0])));
            GroupManager groups = proxy(GroupManager.class, Map.of("getGroup", a -> group((String) a[0])));
            providerCall("register", proxy(net.luckperms.api.LuckPerms.class,
                    Map.of("getUserManager", a -> users, "getGroupManager", a -> groups)));
        }

        @Override
        public void onDisable() {
            providerCall("unregister");
        }

        private User user(Object key) {
            Player player = key instanceof UUID id ? Bukkit.getPlayer(id) : Bukkit.getPlayerExact((String) key);
            if (player == null) {
                return null;
            }
            String primary = server.getPermissions(player.getName()).stream()
                    .filter(n -> n.startsWith("group.")).map(n -> n.substring(6)).findFirst().orElse("default");
            return proxy(User.class, Map.of("getPrimaryGroup", a -> primary));
        }

        private Group group(String name) {
            Object weight = readGroups().get(name);
            if (weight == null) {
                return null;
            }
            // Every group named in groups.yml gets a weight here, and a value that is not an
            // integer throws NumberFormatException. The real Group.getWeight gives an empty
            // OptionalInt for a group with no weight set.
            return proxy(Group.class, Map.of("getWeight", a -> OptionalInt.of(Integer.parseInt(weight.toString()))));
        }

        private Map<String, Object> readGroups() {
            File file = new File(getDataFolder(), "groups.yml");
            if (!file.isFile()) {
                return Map.of();
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Map<String, Object> map = new Yaml().load(reader);
                return map != null ? map : Map.of();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** LuckPermsProvider.register/unregister are package-private, as for the real plug-in. */
        private static void providerCall(String name, Object... args) {
            try {
                Method method = name.equals("register")
                        ? LuckPermsProvider.class.getDeclaredMethod(name, net.luckperms.api.LuckPerms.class)
                        : LuckPermsProvider.class.getDeclaredMethod(name);
                method.setAccessible(true);
                method.invoke(null, args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** An implementation of the given methods by name; any other throws. */
        private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> methods) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
                Function<Object[], Object> body = methods.get(method.getName());
                if (body != null) {
                    return body.apply(args);
                }
                return switch (method.getName()) {
                    case "toString" -> "LuckPerms stand-in " + type.getSimpleName();
                    case "hashCode" -> System.identityHashCode(self);
                    case "equals" -> self == args[0];
                    default -> throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
                };
            }));
        }
    }

    /** Present under its name; nothing of it is called. */
    static final class Vault extends JavaPlugin {
    }
}
