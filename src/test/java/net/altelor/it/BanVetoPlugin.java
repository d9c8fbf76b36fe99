package net.altelor.it;

import net.altelor.bukkit.event.AlteLorBanEvent;
import net.altelor.core.api.AlteLorAPI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Another plug-in, packaged into a jar by BukkitIT: it logs whether AlteLor's API service is
 * registered and cancels the ban events whose reason contains "[veto]".
 */
public class BanVetoPlugin extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        getLogger().info("AlteLorAPI service: " + (getServer().getServicesManager().load(AlteLorAPI.class) != null));
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onBan(AlteLorBanEvent event) {
        if (event.getBan().getReason().contains("[veto]")) event.setCancelled(true);
    }
}
