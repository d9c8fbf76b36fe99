// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();
}
