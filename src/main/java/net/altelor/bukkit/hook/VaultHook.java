package net.altelor.bukkit.hook;

import org.bukkit.plugin.java.JavaPlugin;

/** Made when Vault is enabled; nothing of Vault's API is called. */
public class VaultHook {

    public VaultHook(JavaPlugin plugin) {
    }
}
