package net.altelor.it;

import net.altelor.folia.event.AlteLorBanEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Another plug-in for FoliaIT, packed into its own jar: it cancels every ban with the reason "cancelme". */
public class CancelBanPlugin extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onBan(AlteLorBanEvent event) {
        event.setCancelled("cancelme".equals(event.getBan().getReason()));
    }
}
