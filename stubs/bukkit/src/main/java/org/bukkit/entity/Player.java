// Stand-in for the Bukkit/Paper API, written for this project: only the members AlteLor and bStats call.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;

public interface Player extends CommandSender {

    UUID getUniqueId();

    InetSocketAddress getAddress();

    boolean isOp();

    void kickPlayer(String message);

    /** Paper's kick with an Adventure component. */
    void kick(Component message);

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    boolean hasMetadata(String metadataKey);

    List<MetadataValue> getMetadata(String metadataKey);

    /** Paper/Folia: the scheduler that runs tasks where this player is. */
    EntityScheduler getScheduler();
}
