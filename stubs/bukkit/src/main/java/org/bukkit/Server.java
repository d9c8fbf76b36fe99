// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getName();

    String getVersion();

    String getBukkitVersion();

    boolean getOnlineMode();

    Collection<? extends Player> getOnlinePlayers();

    /** Null when no player with that id is online. */
    Player getPlayer(UUID id);

    /** Null when no player of that name (any case) is online. */
    Player getPlayerExact(String name);

    PluginCommand getPluginCommand(String name);

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();
}
