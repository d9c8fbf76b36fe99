/*
 * Looks up a player on the proxy by UUID and returns the host address of their socket as text. The
 * constructor only logs that the hook was created.
 */
package net.altelor.bungee.hook;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Soft hook: recupera el IP del jugador a partir de su dirección de socket.
 */
public class ProtectCordBungeeHook {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    public ProtectCordBungeeHook() {
        LOG.info("[AlteLor] ProtectCordBungeeHook initialised.");
    }

    public String getRealIP(UUID uuid) {
        // Returns null if the proxy has no player with this UUID, if the socket address is not an
        // InetSocketAddress, or if any exception is thrown. Callers then fall back to their own
        // address.
        ProxiedPlayer player = ProxyServer.getInstance().getPlayer(uuid);
        if (player == null) return null;
        try {
            SocketAddress addr = player.getSocketAddress();
            if (!(addr instanceof InetSocketAddress)) return null;
            return ((InetSocketAddress) addr).getAddress().getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

}
