// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
