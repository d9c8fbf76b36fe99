// Stand-in for Bukkit's plug-in manager and services manager, written for this project.
package net.altelor.stub.bukkit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/** Enables plug-ins, registers their plugin.yml commands and listeners, dispatches events. */
final class StandInPluginManager implements PluginManager, ServicesManager {

    private static final Logger LOG = Logger.getLogger("StandIn");

    private record Registration(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {
    }

    private final JavaPluginLoader loader;
    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final List<JavaPlugin> enableOrder = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<Registration> services = new CopyOnWriteArrayList<>();

    StandInPluginManager(JavaPluginLoader loader) {
        this.loader = loader;
    }

    /** Enables the plug-ins so that each comes after those it (soft-)depends on, where it can. */
    void enableAll(List<JavaPlugin> loaded) {
        List<JavaPlugin> pending = new ArrayList<>(loaded);
        while (!pending.isEmpty()) {
            JavaPlugin next = pending.stream().filter(p -> {
                List<String> needs = new ArrayList<>(p.getDescription().getDepend());
                needs.addAll(p.getDescription().getSoftDepend());
                return pending.stream().noneMatch(o -> needs.contains(o.getDescription().getName()));
            }).findFirst().orElse(pending.get(0));
            pending.remove(next);
            enable(next);
        }
    }

    /** Registers the plug-in's commands, then calls onEnable; a plug-in that throws is disabled. */
    private void enable(JavaPlugin plugin) {
        String name = plugin.getDescription().getName();
        if (plugins.putIfAbsent(name, plugin) != null) {
            LOG.severe("Ambiguous plug-in name " + name + "; the second one is not enabled");
            return;
        }
        enableOrder.add(plugin);
        for (String command : plugin.getDescription().getCommands().keySet()) {
            commands.putIfAbsent(command.toLowerCase(), new PluginCommand(command, plugin));
        }
        plugin.getDescription().getPermissions().forEach((node, settings) -> permissionDefaults.putIfAbsent(
                node.toLowerCase(), String.valueOf(settings != null ? settings.getOrDefault("default", "op") : "op")));
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "Error occurred while enabling " + name, t);
            disablePlugin(plugin);
        }
    }

    void disableAll() {
        List<JavaPlugin> reversed = new ArrayList<>(enableOrder);
        Collections.reverse(reversed);
        reversed.forEach(this::disablePlugin);
    }

    /** A command of an enabled plug-in, else null. */
    PluginCommand getCommand(String name) {
        PluginCommand command = commands.get(name.toLowerCase());
        return command != null && command.getPlugin().isEnabled() ? command : null;
    }

    List<String> getCommandNames() {
        return commands.keySet().stream().filter(n -> getCommand(n) != null).sorted().toList();
    }

    /**
     * Whether a player who was not given the node has it: its plugin.yml default (true, false, op,
     * not op); an undeclared node is op-only, as in Bukkit.
     */
    boolean hasByDefault(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node.toLowerCase(), "op").toLowerCase().replace(" ", "")) {
            case "true" -> true;
            case "false" -> false;
            // Only "notop" (spaces removed) means not-op here. Bukkit also reads "!op" and its
            // other aliases as not-op, while here they fall to the op case.
            case "notop" -> !op;
            default -> op;
        };
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin java) || !java.isEnabled()) {
            return;
        }
        try {
            loader.disablePlugin(java);
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getName(), t);
        }
        HandlerList.unregisterAll(plugin);
        unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            handlerList(method.getParameterTypes()[0]).register(
                    new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    /** The list from the static getHandlerList() of the event class or its nearest superclass. */
    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method getter = c.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList in " + eventClass.getName());
    }

    @Override
    public void callEvent(Event event) {
        // Nothing checks whether an async event is called on the server thread or a sync one off
        // it. Bukkit rejects both with IllegalStateException.
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            try {
                listener.callEvent(event);
            } catch (Throwable t) {
                LOG.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + listener.getPlugin().getDescription().getName(), t);
            }
        }
    }

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.add(new Registration(service, provider, plugin, priority));
    }

    @Override
    public <T> T load(Class<T> service) {
        return services.stream().filter(r -> r.service() == service)
                .max(Comparator.comparing(Registration::priority))
                .map(r -> service.cast(r.provider())).orElse(null);
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        services.removeIf(r -> r.plugin() == plugin);
    }
}
