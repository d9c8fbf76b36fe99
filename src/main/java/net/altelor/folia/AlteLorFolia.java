/*
 * Entry point for the Folia build of the plugin. onEnable starts the shared core and then sets the
 * Folia event dispatcher. It publishes AlteLorAPI through the Bukkit services manager, detects the
 * optional ProtectCord and LuckPerms plugins, registers the login and chat listeners, and binds
 * each moderation command to an executor and a tab completer. The order matters: the core must be
 * started before AlteLorCore.getInstance() is used, and the hooks must be resolved before
 * LoginListener is built. onDisable shuts the core down. The static instance lets commands reach
 * the hooks.
 */
package net.altelor.folia;

import net.altelor.core.AlteLorCore;
import net.altelor.core.api.AlteLorAPI;
import net.altelor.core.update.UpdateChecker;
import net.altelor.folia.command.AltsCommand;
import net.altelor.folia.command.BanCommand;
import net.altelor.folia.command.BanIPCommand;
import net.altelor.folia.command.BanListCommand;
import net.altelor.folia.command.CheckCommand;
import net.altelor.folia.command.DupeIPCommand;
import net.altelor.folia.command.AlteLorCommand;
import net.altelor.folia.command.HistoryCommand;
import net.altelor.folia.command.KickCommand;
import net.altelor.folia.command.MuteCommand;
import net.altelor.folia.command.MuteListCommand;
import net.altelor.folia.command.TempBanCommand;
import net.altelor.folia.command.TempMuteCommand;
import net.altelor.folia.command.UnbanCommand;
import net.altelor.folia.command.UnmuteCommand;
import net.altelor.folia.command.UnwarnCommand;
import net.altelor.folia.command.WarnCommand;
import net.altelor.folia.event.FoliaEventDispatcher;
import net.altelor.folia.hook.LuckPermsHook;
import net.altelor.folia.hook.ProtectCordHook;
import net.altelor.folia.listener.ChatListener;
import net.altelor.folia.listener.LoginListener;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class AlteLorFolia extends JavaPlugin {

    /**
     * Assigned at the very start of onEnable. Commands such as BanIPCommand read it through
     * getInstance() to reach the ProtectCord hook.
     */
    private static AlteLorFolia instance;

    /**
     * Both hooks stay null when their plugin isn't enabled at startup, and callers check for null
     * before using them.
     */
    private ProtectCordHook protectCordHook;
    private LuckPermsHook luckPermsHook;

    @Override
    public void onEnable() {
        instance = this;

        // If core startup throws, the plugin disables itself and returns before anything else is
        // registered. This means no listener, command or API service is ever wired to a core that
        // failed to start.
        try {
            AlteLorCore.startup(getDataFolder(), getClassLoader(), getLogger());
        } catch (Exception e) {
            getLogger().severe("[AlteLor] Failed to start: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        AlteLorCore.getInstance().setEventDispatcher(new FoliaEventDispatcher());

        getServer().getServicesManager().register(
            AlteLorAPI.class,
            new AlteLorAPI(),
            this,
            ServicePriority.Normal
        );

        // This must run before the listeners are registered, because LoginListener is constructed
        // with protectCordHook, which stays null until this call assigns it.
        hookOptionalPlugins();

        getServer().getPluginManager().registerEvents(new LoginListener(protectCordHook), this);
        getServer().getPluginManager().registerEvents(new ChatListener(), this);

        registerCommands();

        // The update check runs only when the config key "check-updates" is true, and it defaults
        // to true when the key is missing. The callback logs whatever version string UpdateChecker
        // hands it.
        if (AlteLorCore.getInstance().getConfigManager().getBoolean("check-updates", true)) {
            UpdateChecker.check(getDescription().getVersion(), latest ->
                getLogger().info("[AlteLor] Update available: v" + latest + " — https://modrinth.com/plugin/altelor")
            );
        }

        getLogger().info("[AlteLor] Enabled successfully (Folia mode).");
    }

    @Override
    public void onDisable() {
        AlteLorCore.shutdown();
        getLogger().info("[AlteLor] Disabled.");
    }

    /**
     * Each plugin is checked by name once, during onEnable. A plugin that becomes enabled later is
     * not hooked until the next enable.
     */
    private void hookOptionalPlugins() {
        if (getServer().getPluginManager().isPluginEnabled("ProtectCord")) {
            protectCordHook = new ProtectCordHook();
            getLogger().info("[AlteLor] Hooked into ProtectCord.");
        }
        if (getServer().getPluginManager().isPluginEnabled("LuckPerms")) {
            luckPermsHook = new LuckPermsHook();
            getLogger().info("[AlteLor] Hooked into LuckPerms.");
        }
    }

    /**
     * Where a command object is held in a local variable, one instance serves as both executor and
     * tab completer. Elsewhere, two separate instances are created for the two roles. getCommand
     * returns null for a name that is not declared in the plugin descriptor, so each name here
     * must be declared.
     */
    private void registerCommands() {
        getCommand("ban").setExecutor(new BanCommand());
        getCommand("ban").setTabCompleter(new BanCommand());

        getCommand("tempban").setExecutor(new TempBanCommand());
        getCommand("tempban").setTabCompleter(new TempBanCommand());

        BanIPCommand banIP = new BanIPCommand();
        getCommand("banip").setExecutor(banIP);
        getCommand("banip").setTabCompleter(banIP);

        UnbanCommand unban = new UnbanCommand();
        getCommand("unban").setExecutor(unban);
        getCommand("unban").setTabCompleter(unban);

        UnbanCommand unbanIP = new UnbanCommand();
        getCommand("unbanip").setExecutor(unbanIP);
        getCommand("unbanip").setTabCompleter(unbanIP);

        getCommand("mute").setExecutor(new MuteCommand());
        getCommand("mute").setTabCompleter(new MuteCommand());

        getCommand("tempmute").setExecutor(new TempMuteCommand());
        getCommand("tempmute").setTabCompleter(new TempMuteCommand());

        getCommand("unmute").setExecutor(new UnmuteCommand());
        getCommand("unmute").setTabCompleter(new UnmuteCommand());

        getCommand("kick").setExecutor(new KickCommand());
        getCommand("kick").setTabCompleter(new KickCommand());

        getCommand("warn").setExecutor(new WarnCommand());
        getCommand("warn").setTabCompleter(new WarnCommand());

        UnwarnCommand unwarn = new UnwarnCommand();
        getCommand("unwarn").setExecutor(unwarn);
        getCommand("unwarn").setTabCompleter(unwarn);

        getCommand("history").setExecutor(new HistoryCommand());
        getCommand("history").setTabCompleter(new HistoryCommand());

        getCommand("check").setExecutor(new CheckCommand());
        getCommand("check").setTabCompleter(new CheckCommand());

        BanListCommand banList = new BanListCommand();
        getCommand("banlist").setExecutor(banList);
        getCommand("banlist").setTabCompleter(banList);

        MuteListCommand muteList = new MuteListCommand();
        getCommand("mutelist").setExecutor(muteList);
        getCommand("mutelist").setTabCompleter(muteList);

        getCommand("alts").setExecutor(new AltsCommand());
        getCommand("alts").setTabCompleter(new AltsCommand());

        getCommand("dupeip").setExecutor(new DupeIPCommand());
        getCommand("dupeip").setTabCompleter(new DupeIPCommand());

        // AlteLorCommand is the only command constructed with the plugin instance.
        AlteLorCommand alteLorCmd = new AlteLorCommand(this);
        getCommand("altelor").setExecutor(alteLorCmd);
        getCommand("altelor").setTabCompleter(alteLorCmd);
    }

    public static AlteLorFolia getInstance() {
        return instance;
    }

    public ProtectCordHook getProtectCordHook() {
        return protectCordHook;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }
}
