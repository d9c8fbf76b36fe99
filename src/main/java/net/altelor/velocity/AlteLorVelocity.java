/*
 * Velocity proxy entry point. Velocity constructs it with the proxy, a logger and the data
 * directory, and on proxy initialize it starts the shared core and then registers two listeners
 * and each punishment command. If core startup throws, the error is logged and nothing is
 * registered, so the proxy keeps running without this plugin's commands or listeners. Proxy
 * shutdown shuts the core down, and the static instance together with getProxy exposes the proxy
 * to other code.
 */
package net.altelor.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.File;
import java.nio.file.Path;

import net.altelor.core.AlteLorCore;
import net.altelor.velocity.command.AltsVelocityCommand;
import net.altelor.velocity.command.BanIPVelocityCommand;
import net.altelor.velocity.command.BanListVelocityCommand;
import net.altelor.velocity.command.BanVelocityCommand;
import net.altelor.velocity.command.CheckVelocityCommand;
import net.altelor.velocity.command.DupeIPVelocityCommand;
import net.altelor.velocity.command.AlteLorVelocityCommand;
import net.altelor.velocity.command.HistoryVelocityCommand;
import net.altelor.velocity.command.KickVelocityCommand;
import net.altelor.velocity.command.MuteListVelocityCommand;
import net.altelor.velocity.command.MuteVelocityCommand;
import net.altelor.velocity.command.TempBanVelocityCommand;
import net.altelor.velocity.command.TempMuteVelocityCommand;
import net.altelor.velocity.command.UnbanIPVelocityCommand;
import net.altelor.velocity.command.UnbanVelocityCommand;
import net.altelor.velocity.command.UnmuteVelocityCommand;
import net.altelor.velocity.command.UnwarnVelocityCommand;
import net.altelor.velocity.command.WarnVelocityCommand;
import net.altelor.velocity.listener.ChatListener;
import net.altelor.velocity.listener.LoginListener;

import org.slf4j.Logger;

/**
 * Velocity reads this annotation to identify the plugin and to treat this class as its main class.
 */
@Plugin(id = "altelor", name = "AlteLor", version = "${project.version}",
        description = "Advanced punishment management with web UI and appeals.",
        authors = "ExampleAuthor")
public final class AlteLorVelocity {

    /**
     * Assigned in the constructor, so it is already set before either event handler runs.
     */
    private static AlteLorVelocity instance;
    private final ProxyServer proxy;
    private final Logger logger;
    private final Path dataDirectory;

    /**
     * Velocity's injector supplies all three arguments; initialize creates the data directory
     * before the core uses it.
     */
    @Inject
    public AlteLorVelocity(ProxyServer proxy, Logger logger, @DataDirectory Path dataDirectory) {
        this.proxy = proxy;
        this.logger = logger;
        this.dataDirectory = dataDirectory;
        instance = this;
    }

    @Subscribe
    public void onProxyInitialize(ProxyInitializeEvent event) {
        try {
            // mkdirs also returns false when the folder already exists, so a false result does not
            // mean failure and is ignored.
            File dataFolder = dataDirectory.toFile();
            //noinspection ResultOfMethodCallIgnored
            dataFolder.mkdirs();
            // The core takes a java.util.logging logger, not the injected SLF4J one, so a separate
            // logger named AlteLor is passed.
            AlteLorCore.startup(dataFolder, getClass().getClassLoader(), java.util.logging.Logger.getLogger("AlteLor"));
        } catch (Exception e) {
            // Passing e as the last argument makes SLF4J log the stack trace along with the
            // message.
            logger.error("[AlteLor] Failed to start: {}", e.getMessage(), e);
            // Returning skips all registrations, and nothing else marks the plugin as failed, so
            // the proxy runs on without these commands and listeners.
            return;
        }

        // Register listeners and commands
        proxy.getEventManager().register(this, new LoginListener(this));
        // The chat listener takes no arguments, unlike the login listener above, which receives
        // this plugin.
        proxy.getEventManager().register(this, new ChatListener());

        // Each command is registered under its name with meta bound to this plugin, and only
        // altelor below gets an extra alias.
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("ban").plugin(this).build(), new BanVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("tempban").plugin(this).build(), new TempBanVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("unban").plugin(this).build(), new UnbanVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("unbanip").plugin(this).build(), new UnbanIPVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("mute").plugin(this).build(), new MuteVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("tempmute").plugin(this).build(), new TempMuteVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("unmute").plugin(this).build(), new UnmuteVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("kick").plugin(this).build(), new KickVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("warn").plugin(this).build(), new WarnVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("history").plugin(this).build(), new HistoryVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("check").plugin(this).build(), new CheckVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("banlist").plugin(this).build(), new BanListVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("mutelist").plugin(this).build(), new MuteListVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("unwarn").plugin(this).build(), new UnwarnVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("banip").plugin(this).build(), new BanIPVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("alts").plugin(this).build(), new AltsVelocityCommand());
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("dupeip").plugin(this).build(), new DupeIPVelocityCommand());
        // altelor can also be run as fb, and its command receives this plugin instance.
        proxy.getCommandManager().register(proxy.getCommandManager().metaBuilder("altelor").aliases("fb").plugin(this).build(), new AlteLorVelocityCommand(this));

        logger.info("[AlteLor] Velocity module enabled.");
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        // This handler also runs when initialize returned early after a failed startup, so in that
        // case shutdown is reached without a completed startup.
        AlteLorCore.shutdown();
    }

    /**
     * Null until Velocity constructs the plugin.
     */
    public static AlteLorVelocity getInstance() { return instance; }
    public ProxyServer getProxy() { return proxy; }
}
