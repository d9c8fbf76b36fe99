// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.command;

/** Any command the CommandManager can register. */
public interface Command {
}
