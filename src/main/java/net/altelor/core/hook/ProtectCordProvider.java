/*
 * Declares one lookup that returns an IP address string for a player's UUID.
 */
package net.altelor.core.hook;

import java.util.UUID;

public interface ProtectCordProvider {
    String getRealIP(UUID playerId);
}
