// Stand-in for a Bukkit/Paper player, written for this project.
package net.altelor.stub.bukkit;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/**
 * A player joined from the console; permissions and op come from the server, by name. Public like
 * the real server's player class, for plug-ins that look up its methods by reflection.
 */
public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    StandInPlayer(StandInServer server, String name, UUID uniqueId, InetSocketAddress address) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.getPermissions(name).contains(node) || server.hasByDefault(node, isOp());
    }

    @Override
    public void sendMessage(String message) {
        server.print("msg " + name, message);
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public void kick(Component message) {
        kickPlayer(message == null ? "" : LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        // Replaces the key's list with this one value, while Bukkit keeps one value per owning
        // plug-in under a key.
        metadata.put(metadataKey, List.of(newMetadataValue));
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return metadata.getOrDefault(metadataKey, List.of());
    }

    @Override
    public EntityScheduler getScheduler() {
        // Ignores the plug-in and runs the task on the one server thread, not on the entity's
        // region thread as Folia does.
        return (plugin, task, retired) -> server.runForEntity(this, task, retired);
    }
}
