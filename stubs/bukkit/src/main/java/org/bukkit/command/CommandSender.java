// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
