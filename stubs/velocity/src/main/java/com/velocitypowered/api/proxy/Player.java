// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

/** A player connected to the proxy. */
public interface Player extends CommandSource {

    UUID getUniqueId();

    String getUsername();

    InetSocketAddress getRemoteAddress();

    /** Disconnects the player with this reason. */
    void disconnect(Component reason);
}
