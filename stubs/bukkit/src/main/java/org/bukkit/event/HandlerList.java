// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The handlers of one event class, kept in priority order (registration order within one). */
public class HandlerList {

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
        handlers.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            list.handlers.removeIf(l -> l.getPlugin() == plugin);
        }
    }
}
