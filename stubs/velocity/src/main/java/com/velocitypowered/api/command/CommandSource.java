// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.command;

import net.kyori.adventure.text.Component;

/** The console or a player. */
public interface CommandSource {

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
