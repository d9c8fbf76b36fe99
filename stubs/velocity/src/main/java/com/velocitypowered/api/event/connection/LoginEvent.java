// Stand-in for the Velocity proxy API, written for this project from the calls AlteLor makes.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;

/** Fired when a player has logged in, before they are online. */
public final class LoginEvent implements ResultedEvent<ResultedEvent.ComponentResult> {
    private final Player player;
    private ComponentResult result = ComponentResult.allowed();

    public LoginEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    @Override
    public ComponentResult getResult() { return result; }
    @Override
    public void setResult(ComponentResult result) { this.result = result; }
}
