/*
 * Bukkit plugin entry point that starts the shared core and then wires the platform onto it in a
 * fixed order: event dispatcher, API service, optional plugin hooks, listeners, commands, metrics
 * and an optional update check. A static probe at class load decides whether the Folia dispatcher
 * and listeners are tried. Those are loaded by class name, and the Bukkit versions are used if
 * loading fails. Hooks found during enable are kept in fields and exposed through getters, and the
 * static instance exposes the running plugin.
 */
package net.altelor.universal;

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
import net.altelor.core.api.EventDispatcher;
import net.altelor.core.api.AlteLorAPI;
import net.altelor.core.hook.ProtectCordProvider;
import net.altelor.core.update.UpdateChecker;
import net.altelor.lib.bstats.bukkit.Metrics;
import net.altelor.lib.bstats.charts.SimplePie;
import net.altelor.lib.bstats.charts.SingleLineChart;

import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class AlteLorUniversal extends JavaPlugin {

    /**
     * Set at the start of onEnable, null before that, and not cleared by onDisable.
     */
    private static AlteLorUniversal instance;
    /**
     * Each hook field stays null unless its plugin was enabled when hookOptionalPlugins ran, so
     * callers of the getters must handle null.
     */
    private ProtectCordHook protectCordHook;
    private LuckPermsHook luckPermsHook;
    private VaultHook vaultHook;

    /**
     * Computed once in the static block and package-private, so other classes in this package can
     * read it.
     */
    static final boolean IS_FOLIA;

    static {
        boolean folia = false;
        try {
            // Only whether the region server class resolves matters; ClassNotFoundException leaves
            // folia false.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            folia = true;
        } catch (ClassNotFoundException ignored) {
        }
        IS_FOLIA = folia;
    }

    @Override
    public void onEnable() {
        // Assigned first, so getInstance returns this plugin even if the startup below fails.
        instance = this;

        // Start the shared platform-agnostic core
        try {
            // Every later step calls AlteLorCore.getInstance(), so the core must start before
            // them; on failure the plugin disables itself and returns before any service, listener
            // or command is registered.
            AlteLorCore.startup(getDataFolder(), getClassLoader(), getLogger());
        } catch (Exception e) {
            getLogger().severe("[AlteLor] Failed to start: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Use the Folia dispatcher when running on Folia, otherwise the Bukkit one
        AlteLorCore.getInstance().setEventDispatcher(createDispatcher());

        // Register the plugin API as a service
        getServer().getServicesManager().register(
                AlteLorAPI.class, new AlteLorAPI(), this, ServicePriority.Normal);

        // Hook into ProtectCord (and optionally other plugins)
        hookOptionalPlugins();

        // Register listeners
        registerListeners();

        // Register commands
        registerCommands();

        // bStats
        registerMetrics();

        // Update check
        if (AlteLorCore.getInstance().getConfigManager().getBoolean("check-updates", true)) {
            // Runs only when check-updates is true, which is the default; the callback receives
            // the newer version string and only logs it.
            UpdateChecker.check(
                    getDescription().getVersion(),
                    latest -> getLogger().info("[AlteLor] Update available: v" + latest + " — https://modrinth.com/plugin/altelor"));
        }

        getLogger().info("[AlteLor] Enabled successfully" + (IS_FOLIA ? " (Folia mode)." : "."));
    }

    @Override
    public void onDisable() {
        // Bukkit drops this plugin's listeners and services on disable, so core shutdown is the
        // only teardown done here.
        AlteLorCore.shutdown();
        getLogger().info("[AlteLor] Disabled.");
    }

    /**
     * The Folia class is loaded by name instead of being referenced directly. A missing class or a
     * failing constructor logs a warning and falls through to the Bukkit dispatcher, which is also
     * what off-Folia servers get.
     */
    private EventDispatcher createDispatcher() {
        if (IS_FOLIA) {
            try {
                Class<?> cls = Class.forName("net.altelor.folia.event.FoliaEventDispatcher");
                return (EventDispatcher) cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                getLogger().warning("[AlteLor] Failed to load Folia dispatcher, falling back to Bukkit: " + e.getMessage());
            }
        }
        return new BukkitEventDispatcher();
    }

    /**
     * Creates each hook only when its plugin is enabled at this moment; a plugin enabled later is
     * not picked up. This must run before registerListeners, which reads protectCordHook.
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
        // Vault is only hooked outside Folia
        if (!IS_FOLIA && getServer().getPluginManager().isPluginEnabled("Vault")) {
            // VaultHook receives this plugin, and getVaultHook returns null on Folia.
            vaultHook = new VaultHook(this);
            getLogger().info("[AlteLor] Hooked into Vault.");
        }
    }

    private void registerListeners() {
        // Null when ProtectCord was not hooked; both listener variants receive it as is.
        ProtectCordProvider pcProvider = protectCordHook;

        if (IS_FOLIA) {
            // Use Folia-compatible event listeners
            try {
                // The Folia login listener needs a constructor taking a ProtectCordProvider, and
                // the chat listener needs a no-argument one; each is registered as soon as it is
                // built.
                Class<?> loginCls = Class.forName("net.altelor.folia.listener.LoginListener");
                Object loginListener = loginCls
                        .getDeclaredConstructor(ProtectCordProvider.class)
                        .newInstance(pcProvider);
                getServer().getPluginManager().registerEvents((Listener) loginListener, this);

                Class<?> chatCls = Class.forName("net.altelor.folia.listener.ChatListener");
                getServer().getPluginManager().registerEvents(
                        (Listener) chatCls.getDeclaredConstructor().newInstance(), this);
                // Returning on success keeps the Bukkit listeners below from also being
                // registered.
                return;
            } catch (Exception e) {
                getLogger().warning("[AlteLor] Failed to load Folia listeners, falling back to Bukkit: " + e.getMessage());
            }
        }

        getServer().getPluginManager().registerEvents(new LoginListener(pcProvider), this);
        getServer().getPluginManager().registerEvents(new ChatListener(), this);
    }

    /**
     * getCommand returns null for a name not declared in the plugin description, so an undeclared
     * name here throws a NullPointerException. Where a command class is constructed twice, its
     * executor and tab completer are separate instances, while the braced blocks share one
     * instance.
     */
    private void registerCommands() {
        getCommand("ban").setExecutor(new BanCommand());
        getCommand("ban").setTabCompleter(new BanCommand());
        getCommand("tempban").setExecutor(new TempBanCommand());
        getCommand("tempban").setTabCompleter(new TempBanCommand());
        { BanIPCommand handler = new BanIPCommand(); getCommand("banip").setExecutor(handler); getCommand("banip").setTabCompleter(handler); }
        { UnbanCommand h = new UnbanCommand(); getCommand("unban").setExecutor(h); getCommand("unban").setTabCompleter(h); }
        { UnbanCommand h = new UnbanCommand(); getCommand("unbanip").setExecutor(h); getCommand("unbanip").setTabCompleter(h); }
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
        { UnwarnCommand h = new UnwarnCommand(); getCommand("unwarn").setExecutor(h); getCommand("unwarn").setTabCompleter(h); }
        getCommand("history").setExecutor(new HistoryCommand());
        getCommand("history").setTabCompleter(new HistoryCommand());
        getCommand("check").setExecutor(new CheckCommand());
        getCommand("check").setTabCompleter(new CheckCommand());
        { BanListCommand h = new BanListCommand(); getCommand("banlist").setExecutor(h); getCommand("banlist").setTabCompleter(h); }
        { MuteListCommand h = new MuteListCommand(); getCommand("mutelist").setExecutor(h); getCommand("mutelist").setTabCompleter(h); }
        getCommand("alts").setExecutor(new AltsCommand());
        getCommand("alts").setTabCompleter(new AltsCommand());
        getCommand("dupeip").setExecutor(new DupeIPCommand());
        getCommand("dupeip").setTabCompleter(new DupeIPCommand());
        { AlteLorCommand h = new AlteLorCommand(this); getCommand("altelor").setExecutor(h); getCommand("altelor").setTabCompleter(h); }
    }

    /**
     * bStats stores the chart suppliers and calls them when it collects data, so they read the
     * core's state at that time rather than at registration.
     */
    private void registerMetrics() {
        int pluginId = 31262; // bStats plugin ID
        Metrics metrics = new Metrics(this, pluginId);

        // Lowercasing merges SQLITE and sqlite into one slice, and sqlite is reported when the key
        // is unset.
        metrics.addCustomChart(new SimplePie("database_type", () ->
            AlteLorCore.getInstance().getConfigManager().getString("database.type", "sqlite").toLowerCase()
        ));

        // Reports true only while the core holds a web server.
        metrics.addCustomChart(new SimplePie("web_enabled", () ->
            AlteLorCore.getInstance().getWebServer() != null ? "true" : "false"
        ));

        metrics.addCustomChart(new SingleLineChart("active_bans", () ->
            AlteLorCore.getInstance().getBanManager().countActiveBans()
        ));
    }

    public static AlteLorUniversal getInstance() {
        return instance;
    }

    public ProtectCordHook getProtectCordHook() {
        return protectCordHook;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    public VaultHook getVaultHook() {
        return vaultHook;
    }
}
