// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.command;

import java.util.List;

/** A command that gets its arguments split on spaces. */
public interface SimpleCommand extends Command {

    void execute(Invocation invocation);

    default List<String> suggest(Invocation invocation) { return List.of(); }

    default boolean hasPermission(Invocation invocation) { return true; }

    interface Invocation {
        CommandSource source();
        /** The name or alias the command was called by. */
        String alias();
        String[] arguments();
    }
}
