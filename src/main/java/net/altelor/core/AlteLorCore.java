/*
 * Owns the single running set of shared services and controls their lifecycle. startup builds a
 * fresh core and runs start, which creates config, messages, database, webhooks and the punishment
 * managers in dependency order. The core is published only once all of that succeeded. shutdown
 * unpublishes first and then closes the web panel and the database. Platform code then hands over
 * its event dispatcher through setEventDispatcher.
 */
package net.altelor.core;

import java.io.File;
import java.util.logging.Logger;

import net.altelor.core.api.BanManager;
import net.altelor.core.api.EventDispatcher;
import net.altelor.core.api.KickManager;
import net.altelor.core.api.MuteManager;
import net.altelor.core.api.PlayerManager;
import net.altelor.core.api.WarnManager;
import net.altelor.core.config.ConfigManager;
import net.altelor.core.config.MessageManager;
import net.altelor.core.database.Database;
import net.altelor.core.database.DatabaseManager;
import net.altelor.core.web.WebServer;
import net.altelor.core.importer.ImportManager;
import net.altelor.core.webhook.WebhookManager;

/**
 * Núcleo común a todas las plataformas: configuración, mensajes, base de datos y managers.
 * Una sola instancia por proceso; getInstance devuelve null antes de startup, tras un startup
 * fallido y tras shutdown.
 */
public final class AlteLorCore {

    /**
     * Volatile, so a core published by startup on one thread is seen fully built by readers on
     * other threads.
     */
    private static volatile AlteLorCore instance;

    private final File dataFolder;
    private final ClassLoader classLoader;
    private final Logger logger;

    private ConfigManager configManager;
    private MessageManager messageManager;
    private Database database;
    private WebhookManager webhookManager;
    private BanManager banManager;
    private MuteManager muteManager;
    private KickManager kickManager;
    private WarnManager warnManager;
    private PlayerManager playerManager;
    private WebServer webServer;
    private ImportManager importManager;

    private AlteLorCore(File dataFolder, ClassLoader classLoader, Logger logger) {
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
    }

    /**
     * Arranca el core. Si algo falla, lo ya abierto se cierra, la instancia queda en null y la
     * excepción llega al llamador.
     */
    public static void startup(File dataFolder, ClassLoader cl, Logger log) throws Exception {
        // Any earlier core is stopped first, so a second startup never leaves two databases open.
        shutdown();
        AlteLorCore core = new AlteLorCore(dataFolder, cl, log);
        try {
            core.start();
        } catch (Exception e) {
            // stop checks each resource for null, so it closes only what start managed to open
            // before failing.
            core.stop();
            throw e;
        }
        // Published only after start returned, so getInstance never exposes a half-built core.
        instance = core;
    }

    public static AlteLorCore getInstance() {
        return instance;
    }

    /** Detiene el core; no hace nada si no hay core arrancado. */
    public static void shutdown() {
        AlteLorCore core = instance;
        // Cleared before stopping, so readers after this point see null rather than a closing
        // core.
        instance = null;
        if (core != null) core.stop();
    }

    private void start() throws Exception {
        // An existing folder is not an error. mkdirs also creates any missing parent folders.
        if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
            throw new IllegalStateException("Cannot create data folder " + dataFolder);
        }
        configManager = new ConfigManager(dataFolder, classLoader);
        messageManager = new MessageManager(dataFolder, classLoader);

        String type = configManager.getString("database.type", "sqlite");
        database = DatabaseManager.createForType(configManager, dataFolder, type);
        logger.info("[AlteLor] Connected to " + type + " database.");

        webhookManager = new WebhookManager(configManager);
        banManager = new BanManager(database, configManager);
        muteManager = new MuteManager(database, configManager);
        kickManager = new KickManager(database);
        playerManager = new PlayerManager(database, configManager);
        // Built after the ban, mute and kick managers, because WarnManager takes all three.
        warnManager = new WarnManager(database, configManager, messageManager, null,
                banManager, muteManager, kickManager);
        warnManager.setWebhookManager(webhookManager);

        if (configManager.getBoolean("web.enabled", false)) {
            WebServer web = new WebServer(configManager.getString("web.host", "127.0.0.1"),
                    configManager.getWebInt("web.port", 8080), database, configManager);
            web.start();
            // Assigned only after start succeeded, so stop never calls stop on a server that
            // failed to start.
            webServer = web;
            logger.info("[AlteLor] Web panel on port " + web.getListeningPort() + ".");
        }
        importManager = new ImportManager();
    }

    private void stop() {
        // The panel is stopped before the database it reads from is closed.
        if (webServer != null) webServer.stop();
        if (database != null) database.disconnect();
    }

    /** Vuelve a leer config.yml y messages.yml. */
    public void reload() throws Exception {
        // The database connection and the web server are not rebuilt here.
        configManager.reload();
        messageManager.reload();
    }

    /** Entrega el dispatcher de eventos de la plataforma a todos los managers. */
    public void setEventDispatcher(EventDispatcher d) {
        // A manager with no dispatcher skips firing, so actions before this call cannot be
        // cancelled by listeners. PlayerManager never gets one.
        banManager.setEventDispatcher(d);
        muteManager.setEventDispatcher(d);
        kickManager.setEventDispatcher(d);
        warnManager.setEventDispatcher(d);
    }

    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public Database getDatabase() { return database; }
    public BanManager getBanManager() { return banManager; }
    public MuteManager getMuteManager() { return muteManager; }
    public KickManager getKickManager() { return kickManager; }
    public WarnManager getWarnManager() { return warnManager; }
    public PlayerManager getPlayerManager() { return playerManager; }
    /** The running web panel, or null when "web.enabled" is false. */
    public WebServer getWebServer() { return webServer; }
    public ImportManager getImportManager() { return importManager; }
}
