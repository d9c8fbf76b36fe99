// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** The names of online players that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        String last = args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(last)).toList();
    }
}
