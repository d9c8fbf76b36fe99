// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Loads plug-in jars by their plugin.yml, each with its own class loader under the server's;
 * like Bukkit, a plug-in also sees the classes of the other loaded plug-ins.
 */
public final class JavaPluginLoader {

    private final File pluginsFolder;
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();

    public JavaPluginLoader(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Reads plugin.yml and creates the main class. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), this);
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException(jar + " has no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        loaders.add(loader);
        JavaPlugin plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(description, new File(pluginsFolder, description.getName()), loader);
        return plugin;
    }

    /** Sets up a plug-in built into the server. */
    public void initialize(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(description, new File(pluginsFolder, description.getName()), plugin.getClass().getClassLoader());
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }

    private static final class PluginClassLoader extends URLClassLoader {

        static {
            registerAsParallelCapable();
        }

        private final JavaPluginLoader owner;

        PluginClassLoader(URL jar, JavaPluginLoader owner) {
            super(new URL[] {jar}, JavaPluginLoader.class.getClassLoader());
            this.owner = owner;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : owner.loaders) {
                    if (other != this) {
                        try {
                            return other.findOwn(name);
                        } catch (ClassNotFoundException ignored) {
                        }
                    }
                }
                throw e;
            }
        }

        /** A class of this jar only. */
        private Class<?> findOwn(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }
}
