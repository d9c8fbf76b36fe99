/*
 * Bukkit entry point that starts the shared core on enable, and stops there if startup throws.
 * After a successful start it gives the core a Bukkit event dispatcher, publishes the API object
 * through the services manager, and creates hooks for any optional plugins that are present. It
 * then registers listeners, command handlers, metrics charts and an optional update check, in that
 * order. The hooks have to exist before the login listener is built, because that listener
 * receives one of them. Other classes read the static instance and the three hook fields through
 * the getters, and onDisable shuts the core down.
 */
package net.altelor.bukkit;

import net.altelor.bukkit.command.AltsCommand;
import net.altelor.bukkit.command.BanCommand;
import net.altelor.bukkit.command.BanIPCommand;
import net.altelor.bukkit.command.BanListCommand;
import net.altelor.bukkit.command.CheckCommand;
import net.altelor.bukkit.command.DupeIPCommand;
import net.altelor.bukkit.command.AlteLorCommand;
import net.altelor.bukkit.command.HistoryCommand;
import net.altelor.bukkit.command.KickCommand;
import net.altelor.bukkit.command.MuteCommand;
import net.altelor.bukkit.command.MuteListCommand;
import net.altelor.bukkit.command.TempBanCommand;
import net.altelor.bukkit.command.TempMuteCommand;
import net.altelor.bukkit.command.UnbanCommand;
import net.altelor.bukkit.command.UnmuteCommand;
import net.altelor.bukkit.command.UnwarnCommand;
import net.altelor.bukkit.command.WarnCommand;
import net.altelor.bukkit.event.BukkitEventDispatcher;
import net.altelor.bukkit.hook.LuckPermsHook;
import net.altelor.bukkit.hook.ProtectCordHook;
import net.altelor.bukkit.hook.VaultHook;
import net.altelor.bukkit.listener.ChatListener;
import net.altelor.bukkit.listener.LoginListener;
import net.altelor.core.AlteLorCore;
import net.altelor.core.api.AlteLorAPI;
import net.altelor.core.update.UpdateChecker;
import net.altelor.lib.bstats.bukkit.Metrics;
import net.altelor.lib.bstats.charts.SimplePie;
import net.altelor.lib.bstats.charts.SingleLineChart;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class AlteLorBukkit extends JavaPlugin {

    /**
     * Only assigned at the start of onEnable and never cleared, so getInstance returns null only
     * before the first enable.
     */
    private static AlteLorBukkit instance;

    /**
     * Each hook stays null unless its plugin was enabled when hookOptionalPlugins ran, so callers
     * of the hook getters must check for null.
     */
    private ProtectCordHook protectCordHook;
    private LuckPermsHook luckPermsHook;
    private VaultHook vaultHook;

    @Override
    public void onEnable() {
        // Assigned before core startup, so it is already set even if startup fails and the plugin
        // disables itself below.
        instance = this;

        // Start core; disable the plugin if it fails
        try {
            // Passes the plugin's data folder, class loader and logger. Every later step here
            // calls AlteLorCore.getInstance() and relies on this call having succeeded.
            AlteLorCore.startup(getDataFolder(), getClassLoader(), getLogger());
        } catch (Exception e) {
            getLogger().severe("[AlteLor] Failed to start: " + e.getMessage());
            e.printStackTrace();
            // Disabling makes Bukkit call onDisable, so AlteLorCore.shutdown also runs after a
            // failed start. The return keeps the remaining registration from touching a core that
            // did not start.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Wire platform-specific components into the core
        AlteLorCore.getInstance().setEventDispatcher(new BukkitEventDispatcher());

        // Register public API
        getServer().getServicesManager().register(AlteLorAPI.class, new AlteLorAPI(), this, ServicePriority.Normal);

        // Hook optional plugins
        hookOptionalPlugins();

        // Register listeners
        getServer().getPluginManager().registerEvents(new LoginListener(protectCordHook), this);
        getServer().getPluginManager().registerEvents(new ChatListener(), this);

        // Register commands
        registerCommands();

        // bStats metrics
        registerMetrics();

        // Update check
        if (AlteLorCore.getInstance().getConfigManager().getBoolean("check-updates", true)) {
            // Runs only when check-updates is true or absent from the config. The installed
            // version comes from the plugin description, and the callback only logs the version
            // string it is handed.
            UpdateChecker.check(
                    getDescription().getVersion(),
                    latest -> getLogger().info("[AlteLor] Update available: v" + latest + " — https://modrinth.com/plugin/altelor"));
        }

        getLogger().info("[AlteLor] Enabled successfully.");
    }

    @Override
    public void onDisable() {
        // Called by Bukkit on server stop or plugin disable, including the disable triggered after
        // a failed startup in onEnable.
        AlteLorCore.shutdown();
        getLogger().info("[AlteLor] Disabled.");
    }

    /**
     * Checks each optional plugin once, at enable time, so a plugin enabled afterwards is not
     * hooked until the next enable. Only the Vault hook receives this plugin instance.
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
        if (getServer().getPluginManager().isPluginEnabled("Vault")) {
            vaultHook = new VaultHook(this);
            getLogger().info("[AlteLor] Hooked into Vault.");
        }
    }

    /**
     * Binds each command name to a handler that serves as both executor and tab completer. Some
     * names share one handler object between both roles, while others get two separate objects.
     * Every name must be declared in the plugin description, because getCommand returns null
     * otherwise and the chained call would fail.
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

        AlteLorCommand alteLorCmd = new AlteLorCommand(this);
        getCommand("altelor").setExecutor(alteLorCmd);
        getCommand("altelor").setTabCompleter(alteLorCmd);
    }

    /**
     * Chart values come from suppliers, so each one is read from the core whenever the metrics
     * library collects data, not once here.
     */
    private void registerMetrics() {
        Metrics metrics = new Metrics(this, 31262);

        // Lowercasing groups spellings such as MySQL and mysql into one pie slice. sqlite is
        // reported when database.type is unset.
        metrics.addCustomChart(new SimplePie("database_type",
                () -> AlteLorCore.getInstance().getConfigManager().getString("database.type", "sqlite").toLowerCase()));

        // Reports true exactly when the core holds a web server instance.
        metrics.addCustomChart(new SimplePie("web_enabled",
                () -> AlteLorCore.getInstance().getWebServer() != null ? "true" : "false"));

        metrics.addCustomChart(new SingleLineChart("active_bans",
                () -> AlteLorCore.getInstance().getBanManager().countActiveBans()));
    }

    /**
     * The hook getters return null for any optional plugin that was not enabled while onEnable
     * ran.
     */
    public static AlteLorBukkit getInstance() { return instance; }
    public ProtectCordHook getProtectCordHook() { return protectCordHook; }
    public LuckPermsHook getLuckPermsHook() { return luckPermsHook; }
    public VaultHook getVaultHook() { return vaultHook; }
}
