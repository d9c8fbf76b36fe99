/*
 * Records kicks. Each request is offered to listeners, inserted unless cancelled, and returned
 * with its database id. There is no duplicate check, so repeated kicks each get their own row.
 */
package net.altelor.core.api;

import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.database.Database;
import net.altelor.core.model.Kick;

/**
 * Registra expulsiones. Sacar al jugador del servidor le corresponde a cada plataforma.
 */
public class KickManager {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    private final Database db;
    /**
     * Null until the core sets it. Kicks then go straight to the database.
     */
    private EventDispatcher eventDispatcher;

    public KickManager(Database db) {
        this.db = db;
    }

    public void setEventDispatcher(EventDispatcher dispatcher) {
        this.eventDispatcher = dispatcher;
    }

    /** Guarda un kick. Devuelve null si se canceló o ante un error de base de datos. */
    public Kick kick(UUID uuid, String name, String ip, String reason, String operator, UUID operatorUUID,
                     String server, boolean silent, String template) {
        try {
            Kick proto = Kick.builder()
                    .uuid(uuid).playerName(name).ip(ip).reason(reason)
                    .operator(operator).operatorUUID(operatorUUID).server(server)
                    .silent(silent).template(template)
                    .build();
            // A cancelled kick returns null before the insert, the same result as a database
            // error, so callers cannot tell the two apart.
            if (eventDispatcher != null && eventDispatcher.fireKick(proto)) return null;
            int id = db.insertKick(proto);
            // Rebuilt with the new id. createdAt comes from proto, so both records agree.
            return Kick.builder()
                    .id(id).uuid(uuid).playerName(name).ip(ip).reason(reason)
                    .operator(operator).operatorUUID(operatorUUID).server(server)
                    .createdAt(proto.getCreatedAt()).silent(silent).template(template)
                    .build();
        } catch (Exception e) {
            LOG.severe("[AlteLor] DB error kicking " + name + ": " + e.getMessage());
            return null;
        }
    }
}
