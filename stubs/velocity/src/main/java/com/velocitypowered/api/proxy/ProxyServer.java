// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;

import java.util.Collection;
import java.util.Optional;

public interface ProxyServer {

    EventManager getEventManager();

    CommandManager getCommandManager();

    /** The online player of that name, in any case. */
    Optional<Player> getPlayer(String username);

    Collection<Player> getAllPlayers();
}
