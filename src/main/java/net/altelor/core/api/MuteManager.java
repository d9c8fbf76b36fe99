/*
 * Does for mutes what the ban manager does for bans. mute refuses a player who already has an
 * active mute; otherwise it offers the record to listeners, inserts it and returns a copy with the
 * database id. Unmutes by UUID or IP update the row, then the object, then notify listeners. Mutes
 * by IP are read and lifted here but never created. Reads fall back to null, 0 or an empty list.
 */
package net.altelor.core.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.Database;
import net.altelor.core.model.Mute;

/**
 * Gestiona mutes por jugador y por IP. Los errores de base de datos se registran y nunca llegan
 * al comando: mute devuelve null, unmute false.
 */
public class MuteManager {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    private final Database db;
    private final ConfigManager config;
    /**
     * Null until the core hands over the platform dispatcher. Firing is skipped meanwhile.
     */
    private EventDispatcher eventDispatcher;

    public MuteManager(Database db, ConfigManager config) {
        this.db = db;
        this.config = config;
    }

    public void setEventDispatcher(EventDispatcher dispatcher) {
        this.eventDispatcher = dispatcher;
    }

    /** Silencia a un jugador. Devuelve null si ya estaba silenciado, si se canceló o ante un error. */
    public Mute mute(UUID uuid, String name, String ip, String reason, String operator, UUID operatorUUID,
                   String server, long duration, boolean silent, String template) {
        try {
            // The duplicate check is on the UUID only, so a mute on the same IP does not block a
            // new one.
            if (db.getActiveMute(uuid) != null) return null;
            Mute proto = Mute.builder()
                    .uuid(uuid).playerName(name).ip(ip).reason(reason)
                    .operator(operator).operatorUUID(operatorUUID).server(server)
                    .duration(duration).silent(silent).template(template)
                    .build();
            return store(proto);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error muting " + name + ": " + e.getMessage());
            return null;
        }
    }

    private Mute store(Mute proto) throws Exception {
        // Checked before the insert, so a cancelled mute writes nothing.
        if (eventDispatcher != null && eventDispatcher.fireMute(proto)) return null;
        int id = db.insertMute(proto);
        // Rebuilt because proto has no id yet. Every other field is copied from proto.
        return Mute.builder()
                .id(id).uuid(proto.getUUID()).playerName(proto.getPlayerName()).ip(proto.getIp())
                .reason(proto.getReason()).operator(proto.getOperator()).operatorUUID(proto.getOperatorUUID())
                .server(proto.getServer()).createdAt(proto.getCreatedAt()).duration(proto.getDuration())
                .silent(proto.isSilent()).template(proto.getTemplate())
                .build();
    }

    public boolean unmute(UUID uuid, String operator, UUID operatorUUID, String reason) {
        try {
            return remove(db.getActiveMute(uuid), operator, operatorUUID, reason);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error unmuting " + uuid + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Unlike unbanIP, this takes a reason and stores it.
     */
    public boolean unmuteIP(String ip, String operator, UUID operatorUUID, String reason) {
        try {
            return remove(db.getActiveIPMute(ip), operator, operatorUUID, reason);
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error unmuting IP " + ip + ": " + e.getMessage());
            return false;
        }
    }

    private boolean remove(Mute mute, String operator, UUID operatorUUID, String reason) throws Exception {
        if (mute == null) return false;
        // The database is updated first, so a failure skips both the in-memory change and the
        // unmute event.
        db.removeMute(mute.getId(), operator, operatorUUID, reason);
        mute.setRemovedBy(operator, operatorUUID, reason, System.currentTimeMillis());
        if (eventDispatcher != null) eventDispatcher.fireUnmute(mute);
        return true;
    }

    // ─── Queries ──────────────────────────────────────────────────────────────

    public Mute getActiveMute(UUID uuid) {
        // The chat listener calls this on every message. A query error returns null, so the
        // message goes through unless an IP mute matches.
        return DatabaseQuery.orElse(null, () -> db.getActiveMute(uuid));
    }

    public Mute getActiveIPMute(String ip) {
        return DatabaseQuery.orElse(null, () -> db.getActiveIPMute(ip));
    }

    public int countActiveMutes() {
        return DatabaseQuery.orElse(0, () -> db.countActiveMutes());
    }

    /** Página (desde 0) de mutes activos, de "general.page-size" entradas. */
    public List<Mute> getActiveMutes(int page) {
        // Page size is read on every call. With the default of 10, page 2 is the third page of 10
        // mutes.
        return DatabaseQuery.orElse(Collections.emptyList(), () -> db.getActiveMutes(page, config.getInt("general.page-size", 10)));
    }
}
