/*
 * Stores players, bans, mutes, kicks, warnings and appeals in SQL tables through JDBC connections
 * borrowed from a HikariCP pool. connect must run first: it builds the pool from the
 * subclass-supplied config and then creates the schema. Every other method borrows its own
 * connection and closes it at the end of a try-with-resources block. Bans, mutes and warnings
 * share one column layout, so generic helpers insert, soft-remove, count and page them by table
 * name, and row mappers rebuild model objects from result sets. Upsert, insert-or-ignore,
 * auto-increment, boolean type and paging syntax sit in protected hooks that subclasses can
 * override for their backend.
 */
package net.altelor.core.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.altelor.core.model.Appeal;
import net.altelor.core.model.Ban;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;
import net.altelor.core.model.Warning;
import net.altelor.lib.hikari.HikariConfig;
import net.altelor.lib.hikari.HikariDataSource;

/**
 * Implementación genérica de {@link Database} vía JDBC con pool HikariCP.
 * Las diferencias entre backends se resuelven en métodos protegidos que
 * las subclases pueden sobreescribir.
 */
public abstract class AbstractDatabase implements Database {

    /**
     * All schema and migration messages go to the shared "AlteLor" logger.
     */
    protected static final Logger LOG = Logger.getLogger("AlteLor");
    /**
     * Pool shared by all operations; it stays null until connect assigns it, and getConnection
     * reads it on every call, so query methods depend on connect having run.
     */
    protected HikariDataSource dataSource;

    // ── Ciclo de vida ─────────────────────────────────────────────────────

    @Override
    public void connect() throws Exception {
        // The backend-specific config is built first, and the pool name and timeouts set on the
        // next lines are applied on top of it, so they replace any values the subclass set for
        // those settings.
        HikariConfig cfg = buildHikariConfig();
        cfg.setPoolName("AlteLor-Pool");
        // Timeouts are in milliseconds: 30 000 is 30 seconds to wait for a free connection, 600
        // 000 is 10 minutes before an idle connection is retired, and 1 800 000 is 30 minutes as
        // the longest life of any pooled connection.
        cfg.setConnectionTimeout(30_000L);
        cfg.setIdleTimeout(600_000L);
        cfg.setMaxLifetime(1_800_000L);
        dataSource = new HikariDataSource(cfg);
        // Migrations run only after the pool is assigned, because applyMigrations borrows its
        // connection through getConnection, which reads this field.
        applyMigrations();
    }

    @Override
    public void disconnect() {
        // The null check lets disconnect be called when connect never ran or failed before the
        // pool was built, and the isClosed check makes a second call do nothing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    /** Construye el HikariConfig específico del backend. */
    protected abstract HikariConfig buildHikariConfig();

    /**
     * Each call borrows a pooled connection; callers close it in try-with-resources, which hands
     * it back to the pool.
     */
    protected Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    // ── Migraciones ───────────────────────────────────────────────────────

    @Override
    public void applyMigrations() throws Exception {
        // A single connection carries the whole migration: the version table, the version read and
        // the v1 tables are handled in sequence on it.
        try (Connection con = getConnection()) {
            // The version table is created before it is read, so getSchemaVersion has a table to
            // query even on an empty database.
            execute(con,
                "CREATE TABLE IF NOT EXISTS altelor_schema_version " +
                "(version INT NOT NULL PRIMARY KEY)");
            int current = getSchemaVersion(con);
            // A database with no recorded version reads as 0 and receives v1. Example: fresh
            // database → MAX is NULL → 0 → 0 < 1 → applyV1 runs; the next start reads 1 and skips
            // it.
            if (current < 1) applyV1(con);
        }
    }

    private int getSchemaVersion(Connection con) throws SQLException {
        try (Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT MAX(version) FROM altelor_schema_version")) {
            // MAX over an empty table returns one row holding NULL; getInt turns that NULL into 0
            // and wasNull confirms it, so an empty table maps to version 0.
            if (rs.next()) { int v = rs.getInt(1); return rs.wasNull() ? 0 : v; }
            return 0;
        }
    }

    /**
     * Creates every table and index of version 1 and records version 1 last. The version row is
     * inserted only after all earlier statements succeed, so a failure partway leaves no row and
     * the next start retries v1; the IF NOT EXISTS clauses let that retry pass over tables already
     * created.
     */
    private void applyV1(Connection con) throws Exception {
        LOG.info("[AlteLor] Applying database schema v1...");
        // Players are keyed by their UUID text, 36 characters in canonical form; ip allows 45
        // characters, enough for an IPv6 address in text form, and both timestamps are required
        // BIGINT values.
        execute(con,
            "CREATE TABLE IF NOT EXISTS altelor_players (" +
            "uuid VARCHAR(36) NOT NULL PRIMARY KEY, " +
            "name VARCHAR(16) NOT NULL, " +
            "ip VARCHAR(45), " +
            "last_seen BIGINT NOT NULL, " +
            "first_seen BIGINT NOT NULL" +
            ")");

        // Columnas comunes a bans, mutes y warnings; el tipo booleano y el
        // autoincremento dependen del driver
        String bool = boolType();
        // The driver hooks are read once and reused, so every table gets the same id and boolean
        // definitions.
        String autoInc = autoIncrement();
        // Shared column list for bans, mutes and warnings. New rows default to silent 0,
        // removed_at 0 and active 1; removal fills the removed_* columns. The active-lookup
        // queries below treat duration -1 as permanent.
        String sanctionCols =
            "id INTEGER NOT NULL PRIMARY KEY " + autoInc + ", " +
            "uuid VARCHAR(36), " +
            "player_name VARCHAR(16), " +
            "ip VARCHAR(45), " +
            "reason TEXT NOT NULL, " +
            "operator VARCHAR(16) NOT NULL, " +
            "operator_uuid VARCHAR(36), " +
            "server VARCHAR(64) NOT NULL, " +
            "created_at BIGINT NOT NULL, " +
            "duration BIGINT NOT NULL, " +
            "silent " + bool + " NOT NULL DEFAULT 0, " +
            "template VARCHAR(64), " +
            "removed_by VARCHAR(16), " +
            "removed_by_uuid VARCHAR(36), " +
            "removed_reason TEXT, " +
            "removed_at BIGINT NOT NULL DEFAULT 0, " +
            "active " + bool + " NOT NULL DEFAULT 1";

        // Bans, mutes and warnings get identical layouts, which lets insertPunishment,
        // removePunishment, countActive and the UNION queries handle them by table name alone.
        execute(con, "CREATE TABLE IF NOT EXISTS altelor_bans (" + sanctionCols + ")");
        execute(con, "CREATE TABLE IF NOT EXISTS altelor_mutes (" + sanctionCols + ")");
        execute(con, "CREATE TABLE IF NOT EXISTS altelor_warnings (" + sanctionCols + ")");

        // Kicks have no duration or removal columns; the combined history queries fill those
        // positions with constants instead.
        execute(con,
            "CREATE TABLE IF NOT EXISTS altelor_kicks (" +
            "id INTEGER NOT NULL PRIMARY KEY " + autoInc + ", " +
            "uuid VARCHAR(36), " +
            "player_name VARCHAR(16), " +
            "ip VARCHAR(45), " +
            "reason TEXT NOT NULL, " +
            "operator VARCHAR(16) NOT NULL, " +
            "operator_uuid VARCHAR(36), " +
            "server VARCHAR(64) NOT NULL, " +
            "created_at BIGINT NOT NULL, " +
            "silent " + bool + " NOT NULL DEFAULT 0, " +
            "template VARCHAR(64)" +
            ")");

        // Appeals point at a sanction by its type name and id, with no foreign key. token is
        // UNIQUE, so getAppealByToken finds at most one row. status starts as the text PENDING,
        // which getPendingAppeals and hasOpenAppeal look for.
        execute(con,
            "CREATE TABLE IF NOT EXISTS altelor_appeals (" +
            "id INTEGER NOT NULL PRIMARY KEY " + autoInc + ", " +
            "punishment_type VARCHAR(16) NOT NULL, " +
            "punishment_id INT NOT NULL, " +
            "player_uuid VARCHAR(36) NOT NULL, " +
            "player_name VARCHAR(16) NOT NULL, " +
            "reason TEXT NOT NULL, " +
            "token VARCHAR(64) NOT NULL UNIQUE, " +
            "status VARCHAR(16) NOT NULL DEFAULT 'PENDING', " +
            "handled_by VARCHAR(16), " +
            "handled_by_uuid VARCHAR(36), " +
            "response TEXT, " +
            "handled_at BIGINT NOT NULL DEFAULT 0, " +
            "created_at BIGINT NOT NULL" +
            ")");

        // Índices
        createIndexIfNotExists(con, "idx_bans_uuid",    "altelor_bans",     "uuid");
        // These indexes cover the columns the lookups below filter on: uuid for per-player
        // queries, ip for address-only bans, and the player name.
        createIndexIfNotExists(con, "idx_bans_ip",      "altelor_bans",     "ip");
        createIndexIfNotExists(con, "idx_mutes_uuid",   "altelor_mutes",    "uuid");
        createIndexIfNotExists(con, "idx_kicks_uuid",   "altelor_kicks",    "uuid");
        createIndexIfNotExists(con, "idx_warnings_uuid","altelor_warnings", "uuid");
        createIndexIfNotExists(con, "idx_players_name", "altelor_players",  "name");

        // Recording the version is the last step, so v1 counts as applied only once every earlier
        // statement has succeeded.
        execute(con, "INSERT INTO altelor_schema_version (version) VALUES (1)");
        LOG.info("[AlteLor] Schema v1 applied.");
    }

    /** Sintaxis de autoincremento del driver. Por defecto AUTO_INCREMENT. */
    protected String autoIncrement() { return "AUTO_INCREMENT"; }
    /** Tipo BOOL adecuado para el driver. Por defecto TINYINT(1). */
    protected String boolType() { return "TINYINT(1)"; }

    /**
     * Any exception from this statement is swallowed, so a failed index never aborts applyV1. The
     * migration continues and the table is left without that index.
     */
    protected void createIndexIfNotExists(Connection con, String indexName,
                                           String table, String column) {
        try {
            execute(con, "CREATE INDEX IF NOT EXISTS " + indexName
                + " ON " + table + " (" + column + ")");
        } catch (Exception ignored) {
            // Los errores al crear el índice se ignoran
        }
    }

    /**
     * Runs one unparameterized statement on the caller's connection and closes only the Statement;
     * the connection stays open for the caller's next step.
     */
    protected void execute(Connection con, String sql) throws SQLException {
        try (Statement st = con.createStatement()) { st.execute(sql); }
    }

    // ── Players ───────────────────────────────────────────────────────────

    @Override
    public void savePlayer(FluxPlayer p) throws Exception {
        // Upsert: a new UUID inserts all five columns, while an existing one updates only name, ip
        // and last_seen, so first_seen keeps the value from the first save. Example: saved with
        // first_seen 100, later saved with first_seen 900 → stored first_seen stays 100. The
        // conflict clause comes from onDuplicateKeyUpdate, so a subclass can change its syntax.
        String sql = "INSERT INTO altelor_players (uuid, name, ip, last_seen, first_seen) "
            + "VALUES (?, ?, ?, ?, ?) "
            + onDuplicateKeyUpdate("name=VALUES(name), ip=VALUES(ip), last_seen=VALUES(last_seen)");
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            // getUUID must be non-null here, as toString is called on it directly.
            ps.setString(1, p.getUUID().toString());
            ps.setString(2, p.getName());
            ps.setString(3, p.getIp());
            ps.setLong(4, p.getLastSeen());
            ps.setLong(5, p.getFirstSeen());
            ps.executeUpdate();
        }
    }

    /**
     * Looks a player up by primary key; null means no row, otherwise the single match is mapped by
     * playerFromRs.
     */
    @Override
    public FluxPlayer getPlayer(UUID uuid) throws Exception {
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(
                 "SELECT * FROM altelor_players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? playerFromRs(rs) : null;
            }
        }
    }

    /**
     * Matches names case-insensitively by lowering both sides, so Steve, steve and STEVE find the
     * same row. The name column has no unique constraint, so when several rows match, only the
     * first row the database returns is mapped.
     */
    @Override
    public FluxPlayer getPlayerByName(String name) throws Exception {
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(
                 "SELECT * FROM altelor_players WHERE LOWER(name) = LOWER(?)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? playerFromRs(rs) : null;
            }
        }
    }

    /**
     * Returns every stored player whose recorded ip equals the given one, most recently seen
     * first; an unknown ip yields an empty list rather than null.
     */
    @Override
    public List<FluxPlayer> getAlts(String ip) throws Exception {
        List<FluxPlayer> result = new ArrayList<>();
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(
                 "SELECT * FROM altelor_players WHERE ip = ? ORDER BY last_seen DESC")) {
            ps.setString(1, ip);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(playerFromRs(rs));
            }
        }
        return result;
    }

    /**
     * Rebuilds a player from the five player columns; a malformed stored uuid becomes null through
     * uuidFrom instead of throwing.
     */
    private FluxPlayer playerFromRs(ResultSet rs) throws SQLException {
        return new FluxPlayer(
            uuidFrom(rs.getString("uuid")),
            rs.getString("name"),
            rs.getString("ip"),
            rs.getLong("last_seen"),
            rs.getLong("first_seen")
        );
    }

    // ── Bans ──────────────────────────────────────────────────────────────

    @Override public int insertBan(Ban ban) throws Exception {
        // Bans use the shared sanction insert; the result is the generated id, or -1 when the
        // driver returns no key.
        return insertPunishment("altelor_bans", ban);
    }

    @Override public void removeBan(int id, String removedBy, UUID removedByUUID, String reason) throws Exception {
        // Soft removal: the row stays in the table with active set to 0 and the removal details
        // filled in. The boolean result of removePunishment is dropped here.
        removePunishment("altelor_bans", id, removedBy, removedByUUID, reason);
    }

    /**
     * Fetches a ban by id whatever its active state or expiry, so removed and expired bans are
     * returned too; null when the id does not exist.
     */
    @Override public Ban getBanById(int id) throws Exception {
        String sql = "SELECT * FROM altelor_bans WHERE id = ?";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? banFromRs(rs) : null;
            }
        }
    }

    @Override public Ban getActiveBan(UUID uuid) throws Exception {
        // A ban is in force when active is 1 and it is either permanent (duration -1) or
        // created_at + duration is still after now, in milliseconds. Example: created_at 1 000
        // 000, duration 60 000 → in force while now < 1 060 000. When several bans qualify, the
        // one with the highest id is returned.
        String sql = "SELECT * FROM altelor_bans WHERE uuid = ? AND active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?) "
            + "ORDER BY id DESC LIMIT 1";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setLong(2, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? banFromRs(rs) : null;
            }
        }
    }

    @Override public Ban getActiveIPBan(String ip) throws Exception {
        // uuid IS NULL limits this to bans stored only against an address; a ban row that records
        // both a uuid and an ip is found by getActiveBan, not here.
        String sql = "SELECT * FROM altelor_bans WHERE ip = ? AND uuid IS NULL AND active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?) "
            + "ORDER BY id DESC LIMIT 1";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, ip);
            ps.setLong(2, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? banFromRs(rs) : null;
            }
        }
    }

    /**
     * Full ban history for one player, newest first, including removed and expired entries.
     */
    @Override public List<Ban> getBanHistory(UUID uuid) throws Exception {
        List<Ban> result = new ArrayList<>();
        String sql = "SELECT * FROM altelor_bans WHERE uuid = ? ORDER BY created_at DESC";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(banFromRs(rs));
            }
        }
        return result;
    }

    @Override public List<Ban> getActiveBans(int page, int perPage) throws Exception {
        List<Ban> result = new ArrayList<>();
        // page is zero-based. Example: page 2 with perPage 10 gives LIMIT 10 OFFSET 20, that is
        // rows 21 to 30 of the in-force bans ordered newest first. The paging clause comes from
        // limitOffset, so subclasses can change its syntax.
        String sql = "SELECT * FROM altelor_bans WHERE active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?) "
            + "ORDER BY created_at DESC " + limitOffset(perPage, page * perPage);
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setLong(1, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(banFromRs(rs));
            }
        }
        return result;
    }

    /**
     * Counts only bans still in force, by the same active-and-not-expired rule as the lookups
     * above.
     */
    @Override public int countActiveBans() throws Exception { return countActive("altelor_bans"); }

    // ── Mutes ─────────────────────────────────────────────────────────────

    @Override public int insertMute(Mute mute) throws Exception {
        // Mutes go through the same generic insert as bans, into their own table.
        return insertPunishment("altelor_mutes", mute);
    }

    @Override public void removeMute(int id, String removedBy, UUID removedByUUID, String reason) throws Exception {
        // Soft-removes the mute and records who removed it, why and when; the row is kept for
        // history.
        removePunishment("altelor_mutes", id, removedBy, removedByUUID, reason);
    }

    @Override public Mute getMuteById(int id) throws Exception {
        // Returns the mute whatever its state; null when no row has this id.
        String sql = "SELECT * FROM altelor_mutes WHERE id = ?";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? muteFromRs(rs) : null;
            }
        }
    }

    @Override public Mute getActiveMute(UUID uuid) throws Exception {
        // Uses the same in-force rule as getActiveBan: active 1, and either permanent or not yet
        // past created_at + duration. The qualifying mute with the highest id wins.
        String sql = "SELECT * FROM altelor_mutes WHERE uuid = ? AND active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?) "
            + "ORDER BY id DESC LIMIT 1";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setLong(2, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? muteFromRs(rs) : null;
            }
        }
    }

    @Override public Mute getActiveIPMute(String ip) throws Exception {
        // Only address-only mutes (uuid IS NULL) match; mutes tied to a player uuid are not
        // returned even when their ip is equal.
        String sql = "SELECT * FROM altelor_mutes WHERE ip = ? AND uuid IS NULL AND active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?) "
            + "ORDER BY id DESC LIMIT 1";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, ip);
            ps.setLong(2, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? muteFromRs(rs) : null;
            }
        }
    }

    /**
     * All mutes for the player, newest first, including removed and expired ones.
     */
    @Override public List<Mute> getMuteHistory(UUID uuid) throws Exception {
        List<Mute> result = new ArrayList<>();
        String sql = "SELECT * FROM altelor_mutes WHERE uuid = ? ORDER BY created_at DESC";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(muteFromRs(rs));
            }
        }
        return result;
    }

    @Override public List<Mute> getActiveMutes(int page, int perPage) throws Exception {
        List<Mute> result = new ArrayList<>();
        // Same paging as getActiveBans: OFFSET is page × perPage, so page 0 starts at the first
        // in-force mute.
        String sql = "SELECT * FROM altelor_mutes WHERE active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?) "
            + "ORDER BY created_at DESC " + limitOffset(perPage, page * perPage);
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setLong(1, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(muteFromRs(rs));
            }
        }
        return result;
    }

    /**
     * Counts in-force mutes across all players.
     */
    @Override public int countActiveMutes() throws Exception { return countActive("altelor_mutes"); }

    // ── Kicks ─────────────────────────────────────────────────────────────

    @Override public int insertKick(Kick kick) throws Exception {
        // Kicks need their own insert because their table lacks the duration and removal columns;
        // RETURN_GENERATED_KEYS lets the new id be read back.
        String sql = "INSERT INTO altelor_kicks "
            + "(uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "created_at, silent, template) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            // uuidStr stores an absent UUID as SQL NULL instead of failing on toString.
            ps.setString(1, uuidStr(kick.getUUID()));
            ps.setString(2, kick.getPlayerName());
            ps.setString(3, kick.getIp());
            ps.setString(4, kick.getReason());
            ps.setString(5, kick.getOperator());
            ps.setString(6, uuidStr(kick.getOperatorUUID()));
            ps.setString(7, kick.getServer());
            ps.setLong(8, kick.getCreatedAt());
            // The flag is written as the integer 1 or 0, matching the DEFAULT 0 in the schema;
            // kickFromRs reads it back with getBoolean.
            ps.setInt(9, kick.isSilent() ? 1 : 0);
            ps.setString(10, kick.getTemplate());
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // -1 signals that the driver returned no generated key.
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    /**
     * Kick history for one player, newest first.
     */
    @Override public List<Kick> getKickHistory(UUID uuid) throws Exception {
        List<Kick> result = new ArrayList<>();
        String sql = "SELECT * FROM altelor_kicks WHERE uuid = ? ORDER BY created_at DESC";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(kickFromRs(rs));
            }
        }
        return result;
    }

    @Override public List<Kick> getKicks(int page, int perPage) throws Exception {
        List<Kick> result = new ArrayList<>();
        // Pages through every kick, newest first, with the same zero-based page × perPage offset
        // as the other paged queries. There are no parameters, so the result set opens in the same
        // resource block as the statement.
        String sql = "SELECT * FROM altelor_kicks ORDER BY created_at DESC "
            + limitOffset(perPage, page * perPage);
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) result.add(kickFromRs(rs));
        }
        return result;
    }

    @Override public int countKicks() throws Exception {
        // Total kicks ever stored; COUNT(*) returns one row, and the 0 fallback covers the case
        // where no row is returned.
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM altelor_kicks");
             ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    // ── Warnings ──────────────────────────────────────────────────────────

    @Override public int insertWarning(Warning warning) throws Exception {
        // Warnings share the sanction columns, so duration and removal apply to them as they do to
        // bans.
        return insertPunishment("altelor_warnings", warning);
    }

    @Override public boolean removeWarning(int id, String removedBy, UUID removedByUUID) throws Exception {
        // A warning removal records no reason, so removed_reason stays NULL. Unlike removeBan, the
        // result tells the caller whether a row with that id was found.
        return removePunishment("altelor_warnings", id, removedBy, removedByUUID, null);
    }

    @Override public List<Warning> getActiveWarnings(UUID uuid) throws Exception {
        List<Warning> result = new ArrayList<>();
        // Lists warnings still in force, newest first. Expired warnings drop out of this list by
        // the duration check, even though their active column stays 1.
        String sql = "SELECT * FROM altelor_warnings WHERE uuid = ? AND active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?) ORDER BY created_at DESC";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setLong(2, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(warningFromRs(rs));
            }
        }
        return result;
    }

    /**
     * Every warning for the player, including removed and expired ones, newest first.
     */
    @Override public List<Warning> getWarningHistory(UUID uuid) throws Exception {
        List<Warning> result = new ArrayList<>();
        String sql = "SELECT * FROM altelor_warnings WHERE uuid = ? ORDER BY created_at DESC";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.add(warningFromRs(rs));
            }
        }
        return result;
    }

    /**
     * Counts with the same filter as getActiveWarnings, so at the same instant the count equals
     * that list's size.
     */
    @Override public int countActiveWarnings(UUID uuid) throws Exception {
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(
                 "SELECT COUNT(*) FROM altelor_warnings WHERE uuid = ? AND active = 1 "
                 + "AND (duration = -1 OR created_at + duration > ?)")) {
            ps.setString(1, uuid.toString());
            ps.setLong(2, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    // ── Appeals ───────────────────────────────────────────────────────────

    @Override public int insertAppeal(Appeal appeal) throws Exception {
        // Only the submission columns are written. handled_by, handled_by_uuid and response start
        // NULL, and handled_at takes its default 0 until updateAppealStatus runs.
        String sql = "INSERT INTO altelor_appeals "
            + "(punishment_type, punishment_id, player_uuid, player_name, reason, "
            + "token, status, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            // Enum constants are stored by name, the form that appealFromRs reads back with
            // valueOf, so stored rows read back only while the constant names stay the same.
            ps.setString(1, appeal.getPunishmentType().name());
            ps.setInt(2, appeal.getPunishmentId());
            ps.setString(3, appeal.getPlayerUUID().toString());
            ps.setString(4, appeal.getPlayerName());
            ps.setString(5, appeal.getReason());
            // The token column is UNIQUE, so inserting a token already in use fails with an
            // SQLException.
            ps.setString(6, appeal.getToken());
            ps.setString(7, appeal.getStatus().name());
            ps.setLong(8, appeal.getCreatedAt());
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // -1 signals that the driver returned no generated key.
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    /**
     * Loads an appeal by id; null when absent.
     */
    @Override public Appeal getAppeal(int id) throws Exception {
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT * FROM altelor_appeals WHERE id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? appealFromRs(rs) : null; }
        }
    }

    /**
     * Looks an appeal up by its token; the UNIQUE constraint allows at most one match.
     */
    @Override public Appeal getAppealByToken(String token) throws Exception {
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(
                 "SELECT * FROM altelor_appeals WHERE token = ?")) {
            ps.setString(1, token);
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? appealFromRs(rs) : null; }
        }
    }

    /**
     * Pending appeals oldest first, so the one that has waited longest leads the list.
     */
    @Override public List<Appeal> getPendingAppeals() throws Exception {
        List<Appeal> result = new ArrayList<>();
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(
                 "SELECT * FROM altelor_appeals WHERE status = 'PENDING' ORDER BY created_at ASC");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) result.add(appealFromRs(rs));
        }
        return result;
    }

    /**
     * Appeals in every status, newest first, paged with offset page × perPage.
     */
    @Override public List<Appeal> getAllAppeals(int page, int perPage) throws Exception {
        List<Appeal> result = new ArrayList<>();
        String sql = "SELECT * FROM altelor_appeals ORDER BY created_at DESC "
            + limitOffset(perPage, page * perPage);
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) result.add(appealFromRs(rs));
        }
        return result;
    }

    @Override public void updateAppealStatus(int id, Appeal.Status status, String handledBy,
                                              UUID handledByUUID, String response, long handledAt) throws Exception {
        // Overwrites the status and all handling fields in one statement; an id that matches no
        // row changes nothing and raises no error.
        String sql = "UPDATE altelor_appeals SET status=?, handled_by=?, handled_by_uuid=?, "
            + "response=?, handled_at=? WHERE id=?";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, status.name());
            ps.setString(2, handledBy);
            // A null handler UUID is stored as NULL.
            ps.setString(3, uuidStr(handledByUUID));
            ps.setString(4, response);
            ps.setLong(5, handledAt);
            ps.setInt(6, id);
            ps.executeUpdate();
        }
    }

    /**
     * Checks for a PENDING appeal on exactly this player, punishment type and punishment id;
     * appeals already handled are not counted.
     */
    @Override public boolean hasOpenAppeal(UUID playerUUID, PunishmentType punishmentType, int punishmentId) throws Exception {
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(
                 "SELECT 1 FROM altelor_appeals WHERE player_uuid=? AND punishment_type=? AND punishment_id=? AND status='PENDING'")) {
            ps.setString(1, playerUUID.toString());
            ps.setString(2, punishmentType.name());
            ps.setInt(3, punishmentId);
            // True as soon as one pending appeal exists for this player and punishment.
            try (ResultSet rs = ps.executeQuery()) { return rs.next(); }
        }
    }

    // ── History (combined) ────────────────────────────────────────────────

    @Override public List<Punishment> getHistory(UUID uuid, int page, int perPage) throws Exception {
        // Merges one player's bans, mutes, kicks and warnings into a single newest-first page.
        List<Punishment> results = new ArrayList<>();
        String uuidStr = uuid.toString();
        // UNION ALL matches columns by position, so all four SELECTs must keep the same column
        // count and order. The result column names come from the first SELECT, which is why only
        // it aliases type. Kicks fill duration with -1, the removal text fields with NULL,
        // removed_at with 0 and active with 1. ORDER BY and the paging clause apply to the whole
        // union, not just the last SELECT.
        String sql =
            "SELECT 'BAN' AS type, id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, duration, silent, template, removed_by, removed_by_uuid, "
            + "       removed_reason, removed_at, active FROM altelor_bans WHERE uuid = ? "
            + "UNION ALL "
            + "SELECT 'MUTE', id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, duration, silent, template, removed_by, removed_by_uuid, "
            + "       removed_reason, removed_at, active FROM altelor_mutes WHERE uuid = ? "
            + "UNION ALL "
            + "SELECT 'KICK', id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, -1, silent, template, NULL, NULL, NULL, 0, 1 "
            + "FROM altelor_kicks WHERE uuid = ? "
            + "UNION ALL "
            + "SELECT 'WARN', id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, duration, silent, template, removed_by, removed_by_uuid, "
            + "       removed_reason, removed_at, active FROM altelor_warnings WHERE uuid = ? "
            + "ORDER BY created_at DESC " + limitOffset(perPage, page * perPage);
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            // The same uuid is bound once per SELECT, in the order the four placeholders appear.
            ps.setString(1, uuidStr); ps.setString(2, uuidStr); ps.setString(3, uuidStr); ps.setString(4, uuidStr);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) results.add(punishmentFromUnionRs(rs));
            }
        }
        return results;
    }

    /**
     * Same union as getHistory but filtered on operator_uuid, so it lists the sanctions a staff
     * member issued. Sanctions stored with a NULL operator_uuid never match.
     */
    @Override public List<Punishment> getStaffHistory(UUID operatorUUID, int page, int perPage) throws Exception {
        List<Punishment> results = new ArrayList<>();
        String opStr = operatorUUID.toString();
        String sql =
            "SELECT 'BAN' AS type, id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, duration, silent, template, removed_by, removed_by_uuid, "
            + "       removed_reason, removed_at, active FROM altelor_bans WHERE operator_uuid = ? "
            + "UNION ALL "
            + "SELECT 'MUTE', id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, duration, silent, template, removed_by, removed_by_uuid, "
            + "       removed_reason, removed_at, active FROM altelor_mutes WHERE operator_uuid = ? "
            + "UNION ALL "
            + "SELECT 'KICK', id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, -1, silent, template, NULL, NULL, NULL, 0, 1 "
            + "FROM altelor_kicks WHERE operator_uuid = ? "
            + "UNION ALL "
            + "SELECT 'WARN', id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "       created_at, duration, silent, template, removed_by, removed_by_uuid, "
            + "       removed_reason, removed_at, active FROM altelor_warnings WHERE operator_uuid = ? "
            + "ORDER BY created_at DESC " + limitOffset(perPage, page * perPage);
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            // One bind for each of the four WHERE clauses.
            ps.setString(1, opStr); ps.setString(2, opStr); ps.setString(3, opStr); ps.setString(4, opStr);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) results.add(punishmentFromUnionRs(rs));
            }
        }
        return results;
    }

    /**
     * Sums four scalar subqueries in one round trip. Example: 2 bans, 0 mutes, 3 kicks and 1
     * warning → total 6, the same number of rows getHistory can page through for that uuid.
     */
    @Override public int countHistory(UUID uuid) throws Exception {
        String uuidStr = uuid.toString();
        String sql = "SELECT ("
            + " (SELECT COUNT(*) FROM altelor_bans     WHERE uuid = ?) + "
            + " (SELECT COUNT(*) FROM altelor_mutes    WHERE uuid = ?) + "
            + " (SELECT COUNT(*) FROM altelor_kicks    WHERE uuid = ?) + "
            + " (SELECT COUNT(*) FROM altelor_warnings WHERE uuid = ?)) AS total";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuidStr); ps.setString(2, uuidStr); ps.setString(3, uuidStr); ps.setString(4, uuidStr);
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getInt("total") : 0; }
        }
    }

    /**
     * The per-player counts delegate to countTableByUUID and the totals to countTable, each given
     * a fixed table name from this class.
     */
    @Override public int countBanHistory(UUID uuid)  throws Exception { return countTableByUUID("altelor_bans", uuid); }
    @Override public int countMuteHistory(UUID uuid) throws Exception { return countTableByUUID("altelor_mutes", uuid); }
    @Override public int countKickHistory(UUID uuid) throws Exception { return countTableByUUID("altelor_kicks", uuid); }
    @Override public int countWarnHistory(UUID uuid) throws Exception { return countTableByUUID("altelor_warnings", uuid); }
    @Override public int countTotalBans()     throws Exception { return countTable("altelor_bans"); }
    @Override public int countTotalMutes()    throws Exception { return countTable("altelor_mutes"); }
    @Override public int countTotalWarnings() throws Exception { return countTable("altelor_warnings"); }

    /**
     * Counts every row in the table, whether active, removed or expired.
     */
    private int countTable(String table) throws Exception {
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM " + table);
             ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getInt(1) : 0; }
    }

    /**
     * Counts all rows for a uuid in one table, including removed and expired ones.
     */
    private int countTableByUUID(String table, UUID uuid) throws Exception {
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE uuid = ?";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getInt(1) : 0; }
        }
    }

    // ── Bulk export/import ────────────────────────────────────────────────

    @Override public List<Ban>     getAllBans()     throws Exception { return getAllPunishments("altelor_bans",     this::banFromRs); }
    /**
     * Export reads whole tables in ascending id order through getAllPunishments, and the mapper
     * passed in picks the model type.
     */
    @Override public List<Mute>    getAllMutes()    throws Exception { return getAllPunishments("altelor_mutes",    this::muteFromRs); }
    @Override public List<Warning> getAllWarnings() throws Exception { return getAllPunishments("altelor_warnings", this::warningFromRs); }

    /**
     * Kicks are exported separately because they map through kickFromRs; like the other exports,
     * they come in ascending id order.
     */
    @Override public List<Kick> getAllKicks() throws Exception {
        List<Kick> result = new ArrayList<>();
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT * FROM altelor_kicks ORDER BY id ASC");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) result.add(kickFromRs(rs));
        }
        return result;
    }

    /**
     * Players are exported with the oldest last_seen first.
     */
    @Override public List<FluxPlayer> getAllPlayers() throws Exception {
        List<FluxPlayer> result = new ArrayList<>();
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT * FROM altelor_players ORDER BY last_seen ASC");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) result.add(playerFromRs(rs));
        }
        return result;
    }

    /**
     * Reads every row of the named table in ascending id order and converts each with the supplied
     * mapper; an empty table gives an empty list.
     */
    private <T> List<T> getAllPunishments(String table, SqlRowMapper<T> mapper) throws Exception {
        List<T> result = new ArrayList<>();
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table + " ORDER BY id ASC");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) result.add(mapper.map(rs));
        }
        return result;
    }

    /**
     * These import entry points write the id and removal state carried by each object, whereas
     * insertBan and its siblings let the database assign the id.
     */
    @Override public void insertBanFull(Ban ban)             throws Exception { insertPunishmentFull("altelor_bans",     ban); }
    @Override public void insertMuteFull(Mute mute)          throws Exception { insertPunishmentFull("altelor_mutes",    mute); }
    @Override public void insertWarningFull(Warning warning) throws Exception { insertPunishmentFull("altelor_warnings", warning); }

    private void insertPunishmentFull(String table, Punishment p) throws Exception {
        // Builds an insert that names the id column and ignores rows whose key already exists, so
        // re-importing the same data leaves existing rows untouched. By default this gives INSERT
        // IGNORE INTO with empty identity and suffix fragments; subclasses can fill those hooks
        // for their own syntax.
        String sql = insertOrIgnoreInto() + " " + table + " "
            + "(id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + " created_at, duration, silent, template, "
            + " removed_by, removed_by_uuid, removed_reason, removed_at, active) "
            + identityOverride()
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
            + insertOrIgnoreSuffix();
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, p.getId());
            ps.setString(2, uuidStr(p.getUUID()));
            ps.setString(3, p.getPlayerName());
            ps.setString(4, p.getIp());
            ps.setString(5, p.getReason());
            ps.setString(6, p.getOperator());
            ps.setString(7, uuidStr(p.getOperatorUUID()));
            ps.setString(8, p.getServer());
            ps.setLong(9, p.getCreatedAt());
            ps.setLong(10, p.getDuration());
            ps.setInt(11, p.isSilent() ? 1 : 0);
            ps.setString(12, p.getTemplate());
            ps.setString(13, p.getRemovedBy());
            ps.setString(14, uuidStr(p.getRemovedByUUID()));
            ps.setString(15, p.getRemovedReason());
            ps.setLong(16, p.getRemovedAt());
            // active is derived from removedAt: 0 gives active 1, any other value gives 0.
            // Example: removedAt 0 → active 1; removedAt 5000 → active 0. Expiry is not
            // considered, so an expired sanction that was never removed imports with active 1 and
            // is filtered by the duration checks at query time.
            ps.setInt(17, p.getRemovedAt() == 0 ? 1 : 0);
            ps.executeUpdate();
        }
    }

    /**
     * Kick import follows insertPunishmentFull, with the eleven kick columns and the same
     * insert-or-ignore hooks.
     */
    @Override public void insertKickFull(Kick kick) throws Exception {
        String sql = insertOrIgnoreInto() + " altelor_kicks "
            + "(id, uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + " created_at, silent, template) "
            + identityOverride()
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?)"
            + insertOrIgnoreSuffix();
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, kick.getId());
            ps.setString(2, uuidStr(kick.getUUID()));
            ps.setString(3, kick.getPlayerName());
            ps.setString(4, kick.getIp());
            ps.setString(5, kick.getReason());
            ps.setString(6, kick.getOperator());
            ps.setString(7, uuidStr(kick.getOperatorUUID()));
            ps.setString(8, kick.getServer());
            ps.setLong(9, kick.getCreatedAt());
            ps.setInt(10, kick.isSilent() ? 1 : 0);
            ps.setString(11, kick.getTemplate());
            ps.executeUpdate();
        }
    }

    // ── Helpers de punishment ─────────────────────────────────────────────

    protected int insertPunishment(String table, Punishment p) throws Exception {
        // Only the issue-time columns are written; the schema defaults leave the new row with
        // active 1, removed_at 0 and NULL removal fields.
        String sql = "INSERT INTO " + table + " "
            + "(uuid, player_name, ip, reason, operator, operator_uuid, server, "
            + "created_at, duration, silent, template) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection con = getConnection();
             PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, uuidStr(p.getUUID()));
            ps.setString(2, p.getPlayerName());
            ps.setString(3, p.getIp());
            ps.setString(4, p.getReason());
            ps.setString(5, p.getOperator());
            ps.setString(6, uuidStr(p.getOperatorUUID()));
            ps.setString(7, p.getServer());
            ps.setLong(8, p.getCreatedAt());
            ps.setLong(9, p.getDuration());
            ps.setInt(10, p.isSilent() ? 1 : 0);
            ps.setString(11, p.getTemplate());
            ps.executeUpdate();
            // Returns the generated id, or -1 when none is returned.
            try (ResultSet rs = ps.getGeneratedKeys()) { return rs.next() ? rs.getInt(1) : -1; }
        }
    }

    /**
     * Marks a sanction removed by id without checking its current state, so removing a row that is
     * already removed overwrites removed_by, removed_reason and removed_at. removed_at is set to
     * the current time in milliseconds, which applyRemoval needs to be above 0 to restore the
     * details. Returns true when the update matched a row.
     */
    protected boolean removePunishment(String table, int id, String removedBy,
                                        UUID removedByUUID, String reason) throws Exception {
        String sql = "UPDATE " + table + " "
            + "SET active=0, removed_by=?, removed_by_uuid=?, removed_reason=?, removed_at=? "
            + "WHERE id=?";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, removedBy);
            ps.setString(2, uuidStr(removedByUUID));
            ps.setString(3, reason);
            ps.setLong(4, System.currentTimeMillis());
            ps.setInt(5, id);
            return ps.executeUpdate() > 0;
        }
    }

    /**
     * Counts rows in force under the shared rule: active 1, and either duration -1 or created_at +
     * duration after now.
     */
    private int countActive(String table) throws Exception {
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE active = 1 "
            + "AND (duration = -1 OR created_at + duration > ?)";
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setLong(1, System.currentTimeMillis());
            try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getInt(1) : 0; }
        }
    }

    // ── Row mappers ───────────────────────────────────────────────────────

    @FunctionalInterface
    private interface SqlRowMapper<T> { T map(ResultSet rs) throws SQLException; }

    /**
     * Maps the shared sanction columns into a Ban and adds removal details only for removed rows.
     * The same column names exist in the plain table and in the union queries, so this mapper
     * serves both.
     */
    protected Ban banFromRs(ResultSet rs) throws SQLException {
        Ban ban = Ban.builder()
            .id(rs.getInt("id"))
            .uuid(uuidFrom(rs.getString("uuid")))
            .playerName(rs.getString("player_name"))
            .ip(rs.getString("ip"))
            .reason(rs.getString("reason"))
            .operator(rs.getString("operator"))
            .operatorUUID(uuidFrom(rs.getString("operator_uuid")))
            .server(rs.getString("server"))
            .createdAt(rs.getLong("created_at"))
            .duration(rs.getLong("duration"))
            .silent(rs.getBoolean("silent"))
            .template(rs.getString("template"))
            .build();
        // Removal data is set after build through setRemovedBy rather than through the builder.
        applyRemoval(ban, rs);
        return ban;
    }

    /**
     * Same mapping as banFromRs, for a mute row.
     */
    protected Mute muteFromRs(ResultSet rs) throws SQLException {
        Mute mute = Mute.builder()
            .id(rs.getInt("id"))
            .uuid(uuidFrom(rs.getString("uuid")))
            .playerName(rs.getString("player_name"))
            .ip(rs.getString("ip"))
            .reason(rs.getString("reason"))
            .operator(rs.getString("operator"))
            .operatorUUID(uuidFrom(rs.getString("operator_uuid")))
            .server(rs.getString("server"))
            .createdAt(rs.getLong("created_at"))
            .duration(rs.getLong("duration"))
            .silent(rs.getBoolean("silent"))
            .template(rs.getString("template"))
            .build();
        applyRemoval(mute, rs);
        return mute;
    }

    /**
     * Kicks read no duration or removal columns, so the constants the union queries put in those
     * positions for kicks are never used.
     */
    protected Kick kickFromRs(ResultSet rs) throws SQLException {
        return Kick.builder()
            .id(rs.getInt("id"))
            .uuid(uuidFrom(rs.getString("uuid")))
            .playerName(rs.getString("player_name"))
            .ip(rs.getString("ip"))
            .reason(rs.getString("reason"))
            .operator(rs.getString("operator"))
            .operatorUUID(uuidFrom(rs.getString("operator_uuid")))
            .server(rs.getString("server"))
            .createdAt(rs.getLong("created_at"))
            .silent(rs.getBoolean("silent"))
            .template(rs.getString("template"))
            .build();
    }

    /**
     * Same mapping as banFromRs, for a warning row, including removal details.
     */
    protected Warning warningFromRs(ResultSet rs) throws SQLException {
        Warning w = Warning.builder()
            .id(rs.getInt("id"))
            .uuid(uuidFrom(rs.getString("uuid")))
            .playerName(rs.getString("player_name"))
            .ip(rs.getString("ip"))
            .reason(rs.getString("reason"))
            .operator(rs.getString("operator"))
            .operatorUUID(uuidFrom(rs.getString("operator_uuid")))
            .server(rs.getString("server"))
            .createdAt(rs.getLong("created_at"))
            .duration(rs.getLong("duration"))
            .silent(rs.getBoolean("silent"))
            .template(rs.getString("template"))
            .build();
        applyRemoval(w, rs);
        return w;
    }

    /**
     * valueOf throws IllegalArgumentException when a stored type or status string matches no enum
     * constant, and NullPointerException when it is NULL. The NOT NULL constraints on both columns
     * keep NULL out.
     */
    protected Appeal appealFromRs(ResultSet rs) throws SQLException {
        return Appeal.builder()
            .id(rs.getInt("id"))
            .punishmentType(PunishmentType.valueOf(rs.getString("punishment_type")))
            .punishmentId(rs.getInt("punishment_id"))
            .playerUUID(uuidFrom(rs.getString("player_uuid")))
            .playerName(rs.getString("player_name"))
            .reason(rs.getString("reason"))
            .token(rs.getString("token"))
            .status(Appeal.Status.valueOf(rs.getString("status")))
            .handledBy(rs.getString("handled_by"))
            .handledByUUID(uuidFrom(rs.getString("handled_by_uuid")))
            .response(rs.getString("response"))
            .handledAt(rs.getLong("handled_at"))
            .createdAt(rs.getLong("created_at"))
            .build();
    }

    /**
     * Picks the mapper from the literal type column. The labels BAN, MUTE, KICK and WARN must stay
     * identical to those in the getHistory and getStaffHistory SQL, since any other value throws.
     */
    protected Punishment punishmentFromUnionRs(ResultSet rs) throws SQLException {
        String type = rs.getString("type");
        if (type == null) throw new IllegalStateException("NULL punishment type in union result");
        return switch (type) {
            case "BAN"  -> banFromRs(rs);
            case "MUTE" -> muteFromRs(rs);
            case "KICK" -> kickFromRs(rs);
            case "WARN" -> warningFromRs(rs);
            default     -> throw new IllegalStateException("Unknown punishment type: " + type);
        };
    }

    /**
     * A removed_at above 0 marks a removed sanction; rows with the default 0 leave the model's
     * removal fields as the builder set them. A removed row with a NULL removed_by is labelled
     * Unknown.
     */
    private void applyRemoval(Punishment p, ResultSet rs) throws SQLException {
        long removedAt = rs.getLong("removed_at");
        if (removedAt > 0) {
            String removedBy = rs.getString("removed_by");
            p.setRemovedBy(
                removedBy != null ? removedBy : "Unknown",
                uuidFrom(rs.getString("removed_by_uuid")),
                rs.getString("removed_reason"),
                removedAt
            );
        }
    }

    // ── SQL dialect helpers ────────────────────────────────────────────────

    protected String limitOffset(int limit, int offset) {
        // Default paging syntax. Example: limit 10, offset 20 → LIMIT 10 OFFSET 20.
        return "LIMIT " + limit + " OFFSET " + offset;
    }

    /**
     * Genera el fragmento de upsert que sigue al INSERT; por defecto
     * "ON DUPLICATE KEY UPDATE ...". Las subclases pueden sobreescribirlo.
     */
    protected String onDuplicateKeyUpdate(String assignments) {
        // The assignments text is appended unchanged after the keyword.
        return "ON DUPLICATE KEY UPDATE " + assignments;
    }

    /**
     * These are the default insert-or-ignore prefix, suffix and identity fragments that
     * insertPunishmentFull and insertKickFull splice into their statements; subclasses may
     * override any of them.
     */
    protected String insertOrIgnoreInto() { return "INSERT IGNORE INTO"; }
    protected String insertOrIgnoreSuffix() { return ""; }
    protected String identityOverride() { return ""; }

    // ── Utilidades ────────────────────────────────────────────────────────

    protected static String uuidStr(UUID uuid) {
        // Null-safe conversion, so optional UUIDs reach the database as SQL NULL.
        return uuid == null ? null : uuid.toString();
    }

    /**
     * Parses stored UUID text; null, empty and malformed strings all come back as null, so a bad
     * value in one column does not stop a row from loading.
     */
    protected static UUID uuidFrom(String s) {
        try {
            return (s == null || s.isEmpty()) ? null : UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
