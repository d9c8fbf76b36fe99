/*
 * Turns ban and unban requests into stored records. A ban is refused if one is already active;
 * otherwise it is offered to listeners, inserted, and returned as a copy carrying the new database
 * id. An unban marks the active record removed, first in the database and then on the object, and
 * then notifies listeners. Queries go through DatabaseQuery, so failures are logged and give a
 * default.
 */
package net.altelor.core.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.Database;
import net.altelor.core.model.Ban;

/**
 * Gestiona bans por jugador y por IP. Los errores de base de datos se registran y nunca llegan
 * al comando: ban y banIP devuelven null, unban false.
 */
public class BanManager {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    private final Database db;
    private final ConfigManager config;
    /**
     * Null until the core hands over the platform dispatcher. Firing is skipped while it is null.
     */
    private EventDispatcher eventDispatcher;

    public BanManager(Database db, ConfigManager config) {
        this.db = db;
        this.config = config;
    }

    public void setEventDispatcher(EventDispatcher dispatcher) {
        this.eventDispatcher = dispatcher;
    }

    /** Banea a un jugador. Devuelve null si ya estaba baneado, si se canceló o ante un error. */
    public Ban ban(UUID uuid, String name, String ip, String reason, String operator, UUID operatorUUID,
                   String server, long duration, boolean silent, String template) {
        try {
            // A second ban for a player who already has an active one returns null, with no event
            // and no insert.
            if (db.getActiveBan(uuid) != null) return null;
            Ban proto = Ban.builder()
                    .uuid(uuid).playerName(name).ip(ip).reason(reason)
                    .operator(operator).operatorUUID(operatorUUID).server(server)
                    .duration(duration).silent(silent).template(template)
                    .build();
            return store(proto);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error banning " + name + ": " + e.getMessage());
            return null;
        }
    }

    /** Banea una IP (sin uuid). Devuelve null si ya estaba baneada, si se canceló o ante un error. */
    public Ban banIP(String ip, String reason, String operator, UUID operatorUUID,
                     String server, long duration, boolean silent) {
        try {
            if (db.getActiveIPBan(ip) != null) return null;
            // IP bans set no uuid or template on the record.
            Ban proto = Ban.builder()
                    .ip(ip).reason(reason).operator(operator).operatorUUID(operatorUUID)
                    .server(server).duration(duration).silent(silent)
                    .build();
            return store(proto);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error banning IP " + ip + ": " + e.getMessage());
            return null;
        }
    }

    private Ban store(Ban proto) throws Exception {
        // Cancellation is checked before the insert, so a cancelled ban leaves no database row.
        if (eventDispatcher != null && eventDispatcher.fireBan(proto)) return null;
        int id = db.insertBan(proto);
        // Rebuilt because proto has no id yet. createdAt is copied, so the returned record keeps
        // the timestamp listeners saw.
        return Ban.builder()
                .id(id).uuid(proto.getUUID()).playerName(proto.getPlayerName()).ip(proto.getIp())
                .reason(proto.getReason()).operator(proto.getOperator()).operatorUUID(proto.getOperatorUUID())
                .server(proto.getServer()).createdAt(proto.getCreatedAt()).duration(proto.getDuration())
                .silent(proto.isSilent()).template(proto.getTemplate())
                .build();
    }

    public boolean unban(UUID uuid, String operator, UUID operatorUUID, String reason) {
        try {
            return remove(db.getActiveBan(uuid), operator, operatorUUID, reason);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error unbanning " + uuid + ": " + e.getMessage());
            return false;
        }
    }

    public boolean unbanIP(String ip, String operator, UUID operatorUUID) {
        try {
            // Unlike unban, this stores no reason for the removal.
            return remove(db.getActiveIPBan(ip), operator, operatorUUID, null);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error unbanning IP " + ip + ": " + e.getMessage());
            return false;
        }
    }

    private boolean remove(Ban ban, String operator, UUID operatorUUID, String reason) throws Exception {
        if (ban == null) return false;
        // The row is updated before the object and the event, so a database failure returns false
        // and fires nothing.
        db.removeBan(ban.getId(), operator, operatorUUID, reason);
        // The in-memory record is updated so listeners of the unban event can see who lifted it,
        // and why.
        ban.setRemovedBy(operator, operatorUUID, reason, System.currentTimeMillis());
        if (eventDispatcher != null) eventDispatcher.fireUnban(ban);
        return true;
    }

    // ─── Queries ──────────────────────────────────────────────────────────────

    public Ban getActiveBan(UUID uuid) {
        // Returns null both when no ban is active and when the query fails.
        return DatabaseQuery.orElse(null, () -> db.getActiveBan(uuid));
    }

    public Ban getActiveIPBan(String ip) {
        return DatabaseQuery.orElse(null, () -> db.getActiveIPBan(ip));
    }

    public int countActiveBans() {
        return DatabaseQuery.orElse(0, () -> db.countActiveBans());
    }

    /** Página (desde 0) de bans activos, de "general.page-size" entradas. */
    public List<Ban> getActiveBans(int page) {
        // Page size is read on every call. With the default of 10, page 2 is the third page of 10
        // bans.
        return DatabaseQuery.orElse(Collections.emptyList(), () -> db.getActiveBans(page, config.getInt("general.page-size", 10)));
    }
}
