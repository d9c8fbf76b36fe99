package net.altelor.core.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.Database;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Punishment;

/**
 * Jugadores conocidos (último nombre e IP), alts por IP e historial combinado.
 */
public class PlayerManager {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    private final Database db;
    private final ConfigManager config;

    public PlayerManager(Database db, ConfigManager config) {
        this.db = db;
        this.config = config;
    }

    /** Registra un login. first_seen se conserva si el jugador ya existía. */
    public void savePlayer(UUID uuid, String name, String ip) {
        long now = System.currentTimeMillis();
        try {
            db.savePlayer(new FluxPlayer(uuid, name, ip, now, now));
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error saving player " + name + ": " + e.getMessage());
        }
    }

    public FluxPlayer getPlayerByName(String name) {
        return DatabaseQuery.orElse(null, () -> db.getPlayerByName(name));
    }

    /** Todos los jugadores vistos con esa IP, incluido el propio. */
    public List<FluxPlayer> getAlts(String ip) {
        return DatabaseQuery.orElse(Collections.emptyList(), () -> db.getAlts(ip));
    }

    public int countHistory(UUID uuid) {
        return DatabaseQuery.orElse(0, () -> db.countHistory(uuid));
    }

    /** Página (desde 0) del historial, de "general.page-size" entradas. */
    public List<Punishment> getHistory(UUID uuid, int page) {
        return DatabaseQuery.orElse(Collections.emptyList(), () -> db.getHistory(uuid, page, config.getInt("general.page-size", 10)));
    }
}
