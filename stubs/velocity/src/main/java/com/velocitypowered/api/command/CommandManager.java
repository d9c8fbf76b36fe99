// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.command;

public interface CommandManager {

    /** Starts the meta of a command with this name. */
    CommandMeta.Builder metaBuilder(String alias);

    void register(CommandMeta meta, Command command);
}
