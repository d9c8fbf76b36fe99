/*
 * Queues tasks on a player's entity scheduler, so they run on the thread that owns that player.
 */
package net.altelor.folia.scheduler;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class FoliaScheduler {

    private FoliaScheduler() {
    }

    public static void runOnEntityThread(Player player, JavaPlugin plugin, Runnable task, Runnable retired) {
        // The retired callback runs in place of the task if the player is removed before it runs.
        player.getScheduler().run(plugin, t -> task.run(), retired);
    }

    public static void runOnEntityThread(Player player, JavaPlugin plugin, Runnable task) {
        runOnEntityThread(player, plugin, task, null);
    }
}
