// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The provider of the highest priority, or null. */
    <T> T load(Class<T> service);

    void unregisterAll(Plugin plugin);
}
