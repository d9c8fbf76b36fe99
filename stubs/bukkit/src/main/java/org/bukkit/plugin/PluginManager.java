// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** Null when no plug-in of that name is loaded. */
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    /** Calls onDisable, then drops the plug-in's listeners and services. */
    void disablePlugin(Plugin plugin);

    /** Registers every @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs the event's handlers by priority; a handler that throws is logged. */
    void callEvent(Event event);
}
