// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the server thread, after what runs there now. */
    BukkitTask runTask(Plugin plugin, Runnable task);
}
