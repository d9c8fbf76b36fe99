// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.event;

public interface EventManager {
    /** Registers every @Subscribe method of the listener. */
    void register(Object plugin, Object listener);
}
