/*
 * Runs the database layer against live MariaDB and PostgreSQL, once per server name, through
 * parameterised tests. config writes config.yml for a database type and a server's connection
 * settings. fresh drops the altelor_ tables through a throwaway database, then opens the one the
 * test uses and keeps it in db. The migration test first fills an SQLite core, copies it to the
 * server with MigrationManager, then restarts the core on the server to check the copied rows.
 * stop disconnects db when it was set and shuts the core down after each test.
 */
package net.altelor.core.database;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.altelor.core.AlteLorCore;
import net.altelor.core.config.ConfigManager;
import net.altelor.core.migration.MigrationManager;
import net.altelor.core.migration.MigrationResult;
import net.altelor.core.model.Appeal;
import net.altelor.core.model.Ban;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;
import net.altelor.core.model.Warning;

/**
 * The database jobs and the migration from SQLite on this machine's MariaDB and PostgreSQL
 * (settings from the altelor.test.* system properties). Each test first drops the altelor_ tables.
 */
class ServerDatabaseTest {

    @TempDir Path dir;
    /**
     * Set only by fresh; stays null in tests that do not call it, which stop checks.
     */
    Database db;
    final UUID steve = UUID.randomUUID();
    final UUID alex = UUID.randomUUID();

    @AfterEach
    void stop() {
        if (db != null) db.disconnect();
        AlteLorCore.shutdown();
    }

    /** Writes config.yml with database.type and the settings of the given server. */
    private ConfigManager config(String type, String server, String extra) throws Exception {
        // Every server but postgresql uses the mysql host property and the root user, so mariadb
        // and mysql share these settings.
        boolean pg = server.equals("postgresql");
        // type and server can differ: the migration test writes type sqlite together with the
        // later target's host and user.
        Files.writeString(dir.resolve("config.yml"), "database:\n"
                + "  type: " + type + "\n"
                + "  host: " + System.getProperty(pg ? "altelor.test.postgresql.host" : "altelor.test.mysql.host", "127.0.0.1") + "\n"
                + "  database: " + System.getProperty("altelor.test.database", "test") + "\n"
                + "  username: " + (pg ? "postgres" : "root") + "\n"
                + "  password: \"\"\n" + extra);
        // The ConfigManager reads the config.yml just written to the temporary folder.
        return new ConfigManager(dir.toFile(), getClass().getClassLoader());
    }

    private void dropTables(ConfigManager cfg, String server) throws Exception {
        // createForType opens the named server whatever database.type says; the cast gives access
        // to raw connections and execute.
        AbstractDatabase old = (AbstractDatabase) DatabaseManager.createForType(cfg, dir.toFile(), server);
        try (Connection con = old.getConnection()) {
            // The list must name every altelor_ table, or rows from an earlier run would change
            // the counts and ids checked here.
            for (String t : List.of("schema_version", "players", "bans", "mutes", "kicks", "warnings", "appeals")) {
                old.execute(con, "DROP TABLE IF EXISTS altelor_" + t);
            }
        } finally {
            // In finally so the throwaway database is disconnected even when a drop fails.
            old.disconnect();
        }
    }

    private Database fresh(String server) throws Exception {
        ConfigManager cfg = config(server, server, "");
        dropTables(cfg, server);
        // Drops first, so the database opened here starts on empty tables; the assignment also
        // hands it to stop.
        return db = DatabaseManager.createForType(cfg, dir.toFile(), server);
    }

    /**
     * Builds a ban with a chosen id, for insertBanFull, which keeps the id it is given.
     */
    private Ban ban(UUID uuid, int id) {
        return Ban.builder().id(id).uuid(uuid).playerName("P").ip("1.2.3.4").reason("grief").operator("Op").server("S").build();
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void schemaTwiceThenBanMuteWarnKickRoundTripWithRemoval(String server) throws Exception {
        fresh(server);
        // Without its version row, the schema is applied again over the existing tables.
        try (Connection con = ((AbstractDatabase) db).getConnection()) {
            ((AbstractDatabase) db).execute(con, "DELETE FROM altelor_schema_version");
        }
        // applyMigrations must succeed over tables that already exist, and the checks below run on
        // the result.
        db.applyMigrations();

        // silent true must survive the round trip through each server's column type.
        int banId = db.insertBan(Ban.builder().uuid(steve).playerName("Steve").reason("grief").operator("Op")
                .server("S").silent(true).build());
        Ban active = db.getActiveBan(steve);
        assertEquals(banId, active.getId());
        assertTrue(active.isSilent());
        // removeBan takes the id, the remover's name and UUID, and a note; the row stays and
        // getBanById still finds it with the removal set.
        db.removeBan(banId, "Admin", alex, "appeal");
        assertNull(db.getActiveBan(steve));
        Ban removed = db.getBanById(banId);
        assertEquals("Admin", removed.getRemovedBy());
        assertEquals(alex, removed.getRemovedByUUID());
        assertTrue(removed.getRemovedAt() > 0);

        int muteId = db.insertMute(Mute.builder().uuid(steve).playerName("Steve").reason("caps").operator("Op")
                .server("S").duration(600_000).build());
        assertEquals(muteId, db.getActiveMute(steve).getId());
        // The remover's UUID and the note may both be null.
        db.removeMute(muteId, "Admin", null, null);
        assertNull(db.getActiveMute(steve));

        int warnId = db.insertWarning(Warning.builder().uuid(steve).playerName("Steve").reason("spam").operator("Op")
                .server("S").build());
        assertEquals(1, db.countActiveWarnings(steve));
        assertTrue(db.removeWarning(warnId, "Admin", null));
        assertEquals(0, db.countActiveWarnings(steve));

        int kickId = db.insertKick(Kick.builder().uuid(steve).playerName("Steve").reason("afk").operator("Op")
                .server("S").silent(true).build());
        // The tables were dropped, so the newest kick in both getKickHistory and getKicks(0, 10)
        // is this one.
        assertEquals(kickId, db.getKickHistory(steve).get(0).getId());
        assertTrue(db.getKicks(0, 10).get(0).isSilent());
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void historyCountsPlayerUpsertAndAppeals(String server) throws Exception {
        fresh(server);
        long t = System.currentTimeMillis();
        int banId = db.insertBan(Ban.builder().uuid(steve).playerName("Steve").reason("b").operator("Op").server("S").createdAt(t - 4000).build());
        db.insertMute(Mute.builder().uuid(steve).playerName("Steve").reason("m").operator("Op").server("S").createdAt(t - 3000).build());
        db.insertKick(Kick.builder().uuid(steve).playerName("Steve").reason("k").operator("Op").server("S").createdAt(t - 2000).build());
        db.insertWarning(Warning.builder().uuid(steve).playerName("Steve").reason("w").operator("Op").server("S").createdAt(t - 1000).build());
        // Alex's ban makes two active bans and does not count toward Steve's 4.
        db.insertBan(ban(alex, 0));
        assertEquals(4, db.countHistory(steve));
        assertEquals(2, db.countActiveBans());
        assertEquals(1, db.countBanHistory(alex));
        // Page 0 of size 3 holds the three newest entries and page 1 holds the ban, as in the
        // SQLite core test.
        assertEquals(List.of(PunishmentType.WARN, PunishmentType.KICK, PunishmentType.MUTE),
                db.getHistory(steve, 0, 3).stream().map(Punishment::getType).toList());
        assertEquals(PunishmentType.BAN, db.getHistory(steve, 1, 3).get(0).getType());

        db.savePlayer(new FluxPlayer(steve, "Steve", "1.2.3.4", t, t));
        // The second save on the same UUID changes the name, IP and lastSeen but keeps the
        // firstSeen of t.
        db.savePlayer(new FluxPlayer(steve, "Steve2", "5.6.7.8", t + 50, t + 50));
        // Lookup by name ignores case, so STEVE2 finds Steve2.
        FluxPlayer p = db.getPlayerByName("STEVE2");
        assertEquals(t, p.getFirstSeen());
        assertEquals(t + 50, p.getLastSeen());
        assertEquals("5.6.7.8", p.getIp());

        int appealId = db.insertAppeal(Appeal.builder().punishmentType(PunishmentType.BAN).punishmentId(banId)
                .playerUUID(steve).playerName("Steve").reason("sorry").token("tok-" + server)
                .status(Appeal.Status.PENDING).createdAt(t).build());
        assertEquals(appealId, db.getAppealByToken("tok-" + server).getId());
        assertTrue(db.hasOpenAppeal(steve, PunishmentType.BAN, banId));
        // After DENIED the appeal is no longer open, getAppeal shows the new status, and no appeal
        // is pending.
        db.updateAppealStatus(appealId, Appeal.Status.DENIED, "Admin", null, "no", t);
        assertFalse(db.hasOpenAppeal(steve, PunishmentType.BAN, banId));
        assertEquals(Appeal.Status.DENIED, db.getAppeal(appealId).getStatus());
        assertTrue(db.getPendingAppeals().isEmpty());
    }

    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgresql"})
    void migrationFromSqliteKeepsIdsAndRemovalThenNewBanGetsFreshId(String server) throws Exception {
        // Drops the server tables under a config of type sqlite, so the core started next stores
        // to SQLite while the server settings stay ready for the migration target.
        dropTables(config("sqlite", server, ""), server);
        AlteLorCore.startup(dir.toFile(), getClass().getClassLoader(), Logger.getLogger("AlteLor"));
        AlteLorCore core = AlteLorCore.getInstance();
        core.getPlayerManager().savePlayer(steve, "Steve", "1.2.3.4");
        core.getPlayerManager().savePlayer(alex, "Alex", "1.2.3.4");
        Ban kept = core.getBanManager().ban(steve, "Steve", null, "grief", "Op", null, "S", -1, false, null);
        Ban lifted = core.getBanManager().ban(alex, "Alex", null, "spam", "Op", null, "S", -1, false, null);
        // Alex's ban is lifted so that a removed ban, with its removal fields, is copied too.
        core.getBanManager().unban(alex, "Admin", null, null);
        // insertBanFull keeps id 7, above the ids the ban manager gave, so the copy must carry ids
        // over as they are.
        core.getDatabase().insertBanFull(ban(UUID.randomUUID(), 7));
        int muteId = core.getMuteManager().mute(steve, "Steve", null, "caps", "Op", null, "S", -1, true, null).getId();
        int kickId = core.getKickManager().kick(alex, "Alex", null, "afk", "Op", null, "S", false, null).getId();
        int warnId = core.getWarnManager().warn(alex, "Alex", null, "spam", "Op", null, "S", -1, false).getId();

        // As /altelor migrate does it.
        CompletableFuture<MigrationResult> done = new CompletableFuture<>();
        // The source is the core's SQLite database and the target a new server database; runAsync
        // reports progress, result and error through three callbacks, the last two of which settle
        // the future.
        new MigrationManager(core.getDatabase(), DatabaseManager.createForType(core.getConfigManager(), dir.toFile(), server))
                .runAsync(msg -> {}, done::complete, error -> done.completeExceptionally(new Exception(error)));
        MigrationResult r = done.get(60, TimeUnit.SECONDS);
        // 2 players, 3 bans (kept, lifted and id 7), 1 mute, 1 kick, 1 warning and no errors.
        assertEquals(List.of(2, 3, 1, 1, 1, 0),
                List.of(r.getPlayers(), r.getBans(), r.getMutes(), r.getKicks(), r.getWarnings(), r.getErrors()));

        // Restarts the core with type set to the server, so its database is now the migration
        // target.
        AlteLorCore.shutdown();
        config(server, server, "");
        AlteLorCore.startup(dir.toFile(), getClass().getClassLoader(), Logger.getLogger("AlteLor"));
        core = AlteLorCore.getInstance();
        Database target = core.getDatabase();
        assertEquals(2, target.getAllPlayers().size());
        // The three bans come back in this order with their ids unchanged, and the lifted one
        // still carries its remover.
        assertEquals(List.of(kept.getId(), lifted.getId(), 7), target.getAllBans().stream().map(Punishment::getId).toList());
        assertEquals(kept.getId(), core.getBanManager().getActiveBan(steve).getId());
        assertNull(core.getBanManager().getActiveBan(alex));
        assertEquals("Admin", target.getBanById(lifted.getId()).getRemovedBy());
        assertTrue(core.getMuteManager().getActiveMute(steve).isSilent());
        assertEquals(muteId, core.getMuteManager().getActiveMute(steve).getId());
        assertEquals(kickId, target.getAllKicks().get(0).getId());
        assertEquals(warnId, target.getAllWarnings().get(0).getId());

        // The next new ban gets id 8, one above the highest copied id 7, so new ids continue past
        // the copied ones instead of reusing them.
        assertEquals(8, core.getBanManager().ban(alex, "Alex", null, "again", "Op", null, "S", -1, false, null).getId());
    }

    @ParameterizedTest
    @ValueSource(strings = {"mysql", "postgresql"})
    void refusedConnectionReachesTheCaller(String server) throws Exception {
        // Port 1 makes the connection fail; that failure must reach the caller of createForType as
        // an exception.
        ConfigManager cfg = config(server, server, "  port: 1\n");
        assertThrows(Exception.class, () -> DatabaseManager.createForType(cfg, dir.toFile(), server));
    }
}
