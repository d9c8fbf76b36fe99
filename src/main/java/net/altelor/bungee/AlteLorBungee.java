/*
 * Brings AlteLor up on a BungeeCord proxy. The shared core is started first, and only if that
 * succeeds does the proxy side get wired in: an optional ProtectCord hook, the login and chat
 * listeners, and the punishment and admin commands. A failed start returns early, so the plugin
 * stays loaded but registers nothing. On disable the core is shut down.
 */
package net.altelor.bungee;

import net.altelor.bungee.command.AltsCommand;
import net.altelor.bungee.command.AlteLorAdminCommand;
import net.altelor.bungee.command.BanCommand;
import net.altelor.bungee.command.BanIPCommand;
import net.altelor.bungee.command.BanListCommand;
import net.altelor.bungee.command.CheckCommand;
import net.altelor.bungee.command.DupeIPCommand;
import net.altelor.bungee.command.HistoryCommand;
import net.altelor.bungee.command.KickCommand;
import net.altelor.bungee.command.MuteCommand;
import net.altelor.bungee.command.MuteListCommand;
import net.altelor.bungee.command.TempBanCommand;
import net.altelor.bungee.command.TempMuteCommand;
import net.altelor.bungee.command.UnbanCommand;
import net.altelor.bungee.command.UnbanIPCommand;
import net.altelor.bungee.command.UnmuteCommand;
import net.altelor.bungee.command.UnwarnCommand;
import net.altelor.bungee.command.WarnCommand;
import net.altelor.bungee.hook.ProtectCordBungeeHook;
import net.altelor.bungee.listener.ChatListener;
import net.altelor.bungee.listener.PostLoginListener;
import net.altelor.core.AlteLorCore;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

/**
 * BungeeCord entry point (bungee.yml main). onEnable starts the core, hooks ProtectCord when it is
 * loaded, then registers the listeners and commands.
 */
public final class AlteLorBungee extends Plugin {

    private static AlteLorBungee instance;

    /** Null unless a ProtectCord plug-in was loaded at enable. */
    private ProtectCordBungeeHook protectCordHook;

    @Override
    public void onEnable() {
        // Set before the core starts, so getInstance returns this plugin even when startup then
        // fails.
        instance = this;

        try {
            // This passes the plugin's data folder, class loader and logger. The core stores its
            // files and resources there and logs through this logger.
            AlteLorCore.startup(getDataFolder(), getClass().getClassLoader(), getLogger());
        } catch (Exception e) {
            // Like the Velocity start: log and return, so no listener or command is registered.
            getLogger().severe("[AlteLor] Failed to start: " + e.getMessage());
            e.printStackTrace();
            return;
        }

        PluginManager pm = getProxy().getPluginManager();
        // The lookup is by the exact name ProtectCord and runs once. When that plugin is absent,
        // getProtectCordHook returns null for the whole run.
        if (pm.getPlugin("ProtectCord") != null) {
            protectCordHook = new ProtectCordBungeeHook();
            getLogger().info("[AlteLor] Hooked into ProtectCord.");
        }

        pm.registerListener(this, new PostLoginListener(this));
        pm.registerListener(this, new ChatListener());

        pm.registerCommand(this, new BanCommand());
        pm.registerCommand(this, new TempBanCommand());
        pm.registerCommand(this, new BanIPCommand());
        pm.registerCommand(this, new UnbanCommand());
        pm.registerCommand(this, new UnbanIPCommand());
        pm.registerCommand(this, new MuteCommand());
        pm.registerCommand(this, new TempMuteCommand());
        pm.registerCommand(this, new UnmuteCommand());
        pm.registerCommand(this, new KickCommand());
        pm.registerCommand(this, new WarnCommand());
        pm.registerCommand(this, new UnwarnCommand());
        pm.registerCommand(this, new HistoryCommand());
        pm.registerCommand(this, new CheckCommand());
        pm.registerCommand(this, new BanListCommand());
        pm.registerCommand(this, new MuteListCommand());
        pm.registerCommand(this, new AltsCommand());
        pm.registerCommand(this, new DupeIPCommand());
        // Only the admin command gets the plugin instance. The other commands are built with no
        // arguments.
        pm.registerCommand(this, new AlteLorAdminCommand(this));

        getLogger().info("[AlteLor] BungeeCord module enabled.");
    }

    @Override
    public void onDisable() {
        // Runs even when startup failed, because shutdown does nothing when no core is running.
        AlteLorCore.shutdown();
        getLogger().info("[AlteLor] Disabled.");
    }

    public static AlteLorBungee getInstance() { return instance; }
    public ProtectCordBungeeHook getProtectCordHook() { return protectCordHook; }
}
