// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** Null lets the server complete online player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
