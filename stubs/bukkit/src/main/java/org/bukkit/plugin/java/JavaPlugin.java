// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in's main class; JavaPluginLoader sets it up before onEnable. */
public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private boolean enabled;

    final void init(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = Logger.getLogger(description.getName());
    }

    /** Calls onEnable or onDisable when the state changes. */
    final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** plugins/<name>/ in the server folder; not created here. */
    public final File getDataFolder() {
        return dataFolder;
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return Bukkit.getServer();
    }

    /** A command this plug-in's plugin.yml declares, else null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }
}
