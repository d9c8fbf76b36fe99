// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {

    /**
     * Runs task where the entity is; if the entity is removed before that, retired runs instead
     * (when not null). Null, and nothing runs, when the entity is already removed.
     */
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired);
}
