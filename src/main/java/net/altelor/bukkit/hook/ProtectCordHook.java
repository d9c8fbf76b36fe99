/*
 * Resolves a connected player's real IP for the ProtectCordProvider interface. The constructor
 * probes once, by reflection, for a getRealAddress(Player) method on the API class and records
 * whether lookups may run at all. getRealIP then asks the plugin for its API object and invokes
 * that method; if the method was not found or the call throws, it reads the player's
 * "real_address" metadata instead. Only players currently online on this server can be resolved,
 * and every failure comes back as null.
 */
package net.altelor.bukkit.hook;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.hook.ProtectCordProvider;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/**
 * Integration with ProtectCord to resolve real player IPs.
 */
public class ProtectCordHook implements ProtectCordProvider {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    /**
     * Stays false only when the probe threw something other than ClassNotFoundException, such as
     * NoSuchMethodException; getRealIP then returns null for everyone.
     */
    private boolean available = false;

    // Reflection reference to the ProtectCord API method
    private Method getAddressMethod;

    public ProtectCordHook() {
        try {
            // Check if ProtectCord API is available via reflection
            Class<?> apiClass = Class.forName("dev.thomazz.protectcord.api.ProtectCordAPI");
            // If this line is not reached, getAddressMethod stays null and getRealIP goes straight
            // to the metadata lookup.
            getAddressMethod = apiClass.getMethod("getRealAddress", Player.class);
            available = true;
            LOG.info("[AlteLor] ProtectCord API found via reflection.");
        } catch (ClassNotFoundException e) {
            // Try the metadata approach as fallback
            available = true;
            LOG.info("[AlteLor] ProtectCord API class not found, will use metadata fallback.");
        } catch (Exception e) {
            LOG.warning("[AlteLor] Failed to hook into ProtectCord: " + e.getMessage());
        }
    }

    @Override
    public String getRealIP(UUID uuid) {
        if (!available) return null;

        Player player = Bukkit.getPlayer(uuid);
        if (player == null) return null;

        // Try reflection-based API
        if (getAddressMethod != null) {
            try {
                Object plugin = Bukkit.getPluginManager().getPlugin("ProtectCord");
                // When no plugin of that name is loaded, null is returned here and the metadata
                // lookup is not tried.
                if (plugin == null) return null;
                // getAPI is looked up on the plugin's runtime class on each call, and its result
                // is the receiver for the probed method.
                Object api = plugin.getClass().getMethod("getAPI").invoke(plugin);
                Object addr = getAddressMethod.invoke(api, player);
                return addr != null ? addr.toString() : null;
            } catch (Exception ignored) {}
        }

        // Fallback: try metadata
        if (player.hasMetadata("real_address")) {
            List<MetadataValue> meta = player.getMetadata("real_address");
            if (!meta.isEmpty()) {
                return meta.get(0).asString();
            }
        }

        return null;
    }
}
