/*
 * Links the core's EventDispatcher to Bukkit by wrapping each core action in its event and passing
 * it to the plugin manager. Ban, mute, kick and warn go through fire and report cancellation back
 * to the core. Unban and unmute only notify listeners.
 */
package net.altelor.bukkit.event;

import net.altelor.core.api.EventDispatcher;
import net.altelor.core.model.Ban;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Warning;

import org.bukkit.Bukkit;

/** Fires AlteLor's Bukkit events; the boolean methods return true when a listener cancelled. */
public class BukkitEventDispatcher implements EventDispatcher {

    @Override
    public boolean fireBan(Ban ban) {
        return fire(new AlteLorBanEvent(ban));
    }

    @Override
    public void fireUnban(Ban ban) {
        Bukkit.getPluginManager().callEvent(new AlteLorUnbanEvent(ban));
    }

    @Override
    public boolean fireMute(Mute mute) {
        return fire(new AlteLorMuteEvent(mute));
    }

    @Override
    public void fireUnmute(Mute mute) {
        Bukkit.getPluginManager().callEvent(new AlteLorUnmuteEvent(mute));
    }

    @Override
    public boolean fireKick(Kick kick) {
        return fire(new AlteLorKickEvent(kick));
    }

    @Override
    public boolean fireWarn(Warning warning) {
        return fire(new AlteLorWarnEvent(warning));
    }

    /**
     * callEvent returns only after every listener has run, so isCancelled read here is their final
     * verdict. True tells the core to drop the action.
     */
    private static boolean fire(AlteLorCancellableEvent event) {
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
