package net.altelor.core.database;

import java.util.List;
import java.util.UUID;

import net.altelor.core.model.Appeal;
import net.altelor.core.model.Ban;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;
import net.altelor.core.model.Warning;

/**
 * Interfaz de acceso a la base de datos.
 *
 * <p>Todos los métodos bloqueantes pueden lanzar {@link Exception}.
 */
public interface Database {

    // ─── Ciclo de vida ────────────────────────────────────────────────────────

    void connect() throws Exception;
    /**
     * Declares no checked exception, so shutdown code can call it without a try block.
     */
    void disconnect();

    // ─── Migraciones ──────────────────────────────────────────────────────────

    void applyMigrations() throws Exception;

    // ─── Players ──────────────────────────────────────────────────────────────

    void savePlayer(FluxPlayer player) throws Exception;
    FluxPlayer getPlayer(UUID uuid) throws Exception;
    FluxPlayer getPlayerByName(String name) throws Exception;
    List<FluxPlayer> getAlts(String ip) throws Exception;

    // ─── Bans ─────────────────────────────────────────────────────────────────

    /** Inserta un ban y retorna el id generado. */
    int insertBan(Ban ban) throws Exception;

    /** Revoca un ban activo. */
    void removeBan(int banId, String removedBy, UUID removedByUUID, String reason) throws Exception;

    /** Obtiene un ban por su id. */
    Ban getBanById(int id) throws Exception;

    /** Busca el ban activo de un UUID (null si no está baneado). */
    Ban getActiveBan(UUID playerUUID) throws Exception;

    /** Busca el ban activo de un IP. */
    Ban getActiveIPBan(String ip) throws Exception;

    /** Historial completo de bans de un jugador (activos + revocados). */
    List<Ban> getBanHistory(UUID playerUUID) throws Exception;

    /** Número de bans en el historial de un jugador. */
    int countBanHistory(UUID playerUUID) throws Exception;

    /** Bans activos, paginados. */
    List<Ban> getActiveBans(int page, int perPage) throws Exception;
    int countActiveBans() throws Exception;

    // ─── Mutes ────────────────────────────────────────────────────────────────

    int insertMute(Mute mute) throws Exception;
    void removeMute(int muteId, String removedBy, UUID removedByUUID, String reason) throws Exception;
    Mute getMuteById(int id) throws Exception;
    Mute getActiveMute(UUID playerUUID) throws Exception;
    /**
     * Callers look this up with addresses already passed through IPUtil.cleanIP, so stored IPs
     * must be in that form to match.
     */
    Mute getActiveIPMute(String ip) throws Exception;
    List<Mute> getMuteHistory(UUID playerUUID) throws Exception;
    int countMuteHistory(UUID playerUUID) throws Exception;
    List<Mute> getActiveMutes(int page, int perPage) throws Exception;
    int countActiveMutes() throws Exception;

    // ─── Kicks ────────────────────────────────────────────────────────────────

    int insertKick(Kick kick) throws Exception;
    List<Kick> getKickHistory(UUID playerUUID) throws Exception;
    int countKickHistory(UUID playerUUID) throws Exception;
    List<Kick> getKicks(int page, int perPage) throws Exception;
    int countKicks() throws Exception;

    // ─── Consultas agregadas e importación ───────────────────────────────────

    int countTotalBans() throws Exception;
    int countTotalMutes() throws Exception;
    int countTotalWarnings() throws Exception;
    /**
     * These load every row at once for bulk import and export. The insert*Full methods below store
     * a record with all its fields and return no id.
     */
    List<Ban> getAllBans() throws Exception;
    List<Mute> getAllMutes() throws Exception;
    List<Kick> getAllKicks() throws Exception;
    List<Warning> getAllWarnings() throws Exception;
    List<FluxPlayer> getAllPlayers() throws Exception;

    /** Inserta un ban con todos sus datos. */
    void insertBanFull(Ban ban) throws Exception;
    /** Inserta un mute con todos sus datos. */
    void insertMuteFull(Mute mute) throws Exception;
    /** Inserta un kick con todos sus datos. */
    void insertKickFull(Kick kick) throws Exception;
    /** Inserta un warning con todos sus datos. */
    void insertWarningFull(Warning warning) throws Exception;

    // ─── Warnings ─────────────────────────────────────────────────────────────

    int insertWarning(Warning warning) throws Exception;
    /**
     * Returns whether a warning was removed. WarnManager also reports false when the database
     * throws.
     */
    boolean removeWarning(int id, String removedBy, UUID removedByUUID) throws Exception;
    List<Warning> getActiveWarnings(UUID playerUUID) throws Exception;
    List<Warning> getWarningHistory(UUID playerUUID) throws Exception;
    /**
     * WarnManager runs auto-punish on this value right after insertWarning, so it must already
     * include the new row.
     */
    int countActiveWarnings(UUID playerUUID) throws Exception;
    int countWarnHistory(UUID playerUUID) throws Exception;

    // ─── Appeals ──────────────────────────────────────────────────────────────

    int insertAppeal(Appeal appeal) throws Exception;
    Appeal getAppeal(int id) throws Exception;
    Appeal getAppealByToken(String token) throws Exception;
    List<Appeal> getPendingAppeals() throws Exception;
    List<Appeal> getAllAppeals(int page, int perPage) throws Exception;
    void updateAppealStatus(int id, Appeal.Status status, String handledBy,
                            UUID handledByUUID, String response, long handledAt) throws Exception;
    boolean hasOpenAppeal(UUID playerUUID, PunishmentType punishmentType, int punishmentId) throws Exception;

    // ─── Historial general ────────────────────────────────────────────────────

    /** Historial combinado de sanciones de un jugador, paginado. */
    List<Punishment> getHistory(UUID playerUUID, int page, int perPage) throws Exception;

    /** Historial de acciones de un jugador específico (como operador). */
    List<Punishment> getStaffHistory(UUID operatorUUID, int page, int perPage) throws Exception;

    /** Total de sanciones de un jugador. */
    int countHistory(UUID playerUUID) throws Exception;

}
