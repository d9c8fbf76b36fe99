/*
 * Checks each importer by building a source database in that plugin's table layout, running the
 * import through the core twice, and comparing the counts and stored rows. start writes a
 * config.yml with a single importers entry and starts the core; sqlite does the same for a file
 * source and returns a JDBC connection used to fill the file. run turns runImport's success and
 * error callbacks into one future, so a test gets either an ImportResult or the error text.
 * importTwiceAndCheck holds the expectations shared by every source.
 */
package net.altelor.core.importer;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.altelor.core.AlteLorCore;
import net.altelor.core.database.Database;
import net.altelor.core.model.Ban;

/**
 * Each source gets the same history in its own schema (only the columns the importer reads):
 * Steve banned for good, Alex banned for an hour and lifted, 9.9.9.9 banned, Steve muted for an
 * hour, Alex warned, Steve kicked, and one row that cannot be mapped.
 */
class ImportTest {

    /**
     * One hour in milliseconds, the duration each timed entry must have after import.
     */
    static final long HOUR = 3_600_000;
    @TempDir Path dir;
    final UUID steve = UUID.randomUUID();
    final UUID alex = UUID.randomUUID();
    /**
     * A minute ago, rounded down to whole seconds, so sources that store seconds, such as
     * BanManager, still give back exactly t.
     */
    final long t = (System.currentTimeMillis() / 1000 - 60) * 1000;

    @AfterEach
    void stop() {
        AlteLorCore.shutdown();
    }

    private void start(String key, String settings) throws Exception {
        // indent(4) nests the settings under the importer key in the YAML.
        Files.writeString(dir.resolve("config.yml"), "importers:\n  " + key + ":\n" + settings.indent(4));
        AlteLorCore.startup(dir.toFile(), getClass().getClassLoader(), Logger.getLogger("AlteLor"));
    }

    private Connection sqlite(String key) throws Exception {
        Path file = dir.resolve(key + ".db");
        start(key, "type: sqlite\nfile: '" + file + "'");
        // Opens the same file the importer is configured to read.
        return DriverManager.getConnection("jdbc:sqlite:" + file);
    }

    /** The import result, or the error text. */
    private Object run(String name) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        // Both callbacks complete the same future, so the type of the result separates success
        // from failure.
        AlteLorCore.getInstance().getImportManager().runImport(name, done::complete, done::complete);
        return done.get(30, TimeUnit.SECONDS);
    }

    private static String counts(ImportResult r) {
        return List.of(r.getBans(), r.getMutes(), r.getKicks(), r.getWarnings(), r.getPlayers(), r.getSkipped(), r.getErrors()).toString();
    }

    private void importTwiceAndCheck(String name) throws Exception {
        assertEquals("[3, 1, 1, 1, 2, 1, 0]", counts(assertInstanceOf(ImportResult.class, run(name))));
        Database db = AlteLorCore.getInstance().getDatabase();
        Ban perm = db.getActiveBan(steve);
        // Steve's permanent ban keeps his name, Alex as operator, the reason, creation time t and
        // duration -1.
        assertEquals(List.of("Steve", "Alex", "grief", t, -1L),
                List.of(perm.getPlayerName(), perm.getOperator(), perm.getReason(), perm.getCreatedAt(), perm.getDuration()));
        Ban lifted = db.getBanHistory(alex).get(0);
        // Alex's ban ran from t to t + HOUR, so its duration is HOUR, and it arrives lifted, so it
        // is not active.
        assertEquals(HOUR, lifted.getDuration());
        assertTrue(lifted.getRemovedAt() > 0);
        assertNull(db.getActiveBan(alex));
        // The IP ban arrives with no player and as permanent.
        assertEquals(-1, db.getActiveIPBan("9.9.9.9").getDuration());
        assertEquals(HOUR, db.getActiveMute(steve).getDuration());
        assertEquals(1, db.countActiveWarnings(alex));
        assertEquals("afk", db.getKickHistory(steve).get(0).getReason());
        assertEquals("Alex", db.getPlayer(alex).getName());

        // Everything is known the second time: 2 players, 6 punishments and the bad row skipped.
        assertEquals("[0, 0, 0, 0, 0, 9, 0]", counts(assertInstanceOf(ImportResult.class, run(name))));
        // The totals are unchanged after the second run, so nothing was stored twice.
        assertEquals(List.of(3, 1, 1, 1), List.of(db.countTotalBans(), db.countTotalMutes(), db.countKicks(), db.countTotalWarnings()));
    }

    private static void table(Connection c, String name, String columns) throws Exception {
        try (Statement st = c.createStatement()) {
            // Dropping first lets a MariaDB database reused from an earlier run start empty.
            st.execute("DROP TABLE IF EXISTS " + name);
            st.execute("CREATE TABLE " + name + " (" + columns + ")");
        }
    }

    private static void insert(Connection c, String table, Object... values) throws Exception {
        // One placeholder per value: three values give (?,?,?).
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " VALUES (?" + ",?".repeat(values.length - 1) + ")")) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    private void liteBans(Connection c) throws Exception {
        // The history table supplies the player names and IPs the importer stores.
        table(c, "litebans_history", "uuid VARCHAR(36), name VARCHAR(16), ip VARCHAR(45), date TIMESTAMP NULL");
        insert(c, "litebans_history", steve.toString(), "Steve", "1.2.3.4", new Timestamp(t - 9000));
        insert(c, "litebans_history", alex.toString(), "Alex", "5.6.7.8", new Timestamp(t - 5000));
        for (String kind : List.of("bans", "mutes", "warnings", "kicks")) {
            // All four punishment tables share one column layout.
            table(c, "litebans_" + kind, "uuid VARCHAR(36), ip VARCHAR(45), reason VARCHAR(255), banned_by_name VARCHAR(16), "
                    + "time BIGINT, until BIGINT, active TINYINT, ipban TINYINT, removed_by_name VARCHAR(16), removed_by_date TIMESTAMP NULL");
        }
        String s = steve.toString(), a = alex.toString();
        // time and until are in milliseconds, and until -1 means permanent; active 0 with the
        // removed_by columns set marks Alex's lifted ban.
        insert(c, "litebans_bans", s, "1.2.3.4", "grief", "Alex", t, -1, 1, 0, null, null);
        insert(c, "litebans_bans", a, "5.6.7.8", "spam", "Steve", t, t + HOUR, 0, 0, "Steve", new Timestamp(t + 1000));
        // The row with uuid #offline# and ipban 1 is the IP ban on 9.9.9.9.
        insert(c, "litebans_bans", "#offline#", "9.9.9.9", "proxy", "Alex", t, -1, 1, 1, null, null);
        // uuid junk with ip # cannot be mapped and gives the single skipped row.
        insert(c, "litebans_bans", "junk", "#", "bad", "Alex", t, -1, 1, 0, null, null);
        insert(c, "litebans_mutes", s, "1.2.3.4", "caps", "Alex", t, t + HOUR, 1, 0, null, null);
        insert(c, "litebans_warnings", a, "5.6.7.8", "rude", "Steve", t, -1, 1, 0, null, null);
        insert(c, "litebans_kicks", s, "1.2.3.4", "afk", "Alex", t, 0, 1, 0, null, null);
    }

    @Test
    void liteBansFromSqlite() throws Exception {
        try (Connection c = sqlite("litebans")) { liteBans(c); }
        importTwiceAndCheck("LiteBans");
    }

    @Test
    void liteBansFromMariaDb() throws Exception {
        String host = System.getProperty("altelor.test.mysql.host", "127.0.0.1");
        String database = System.getProperty("altelor.test.database", "test");
        start("litebans", "type: mysql\nhost: " + host + "\nport: 3306\ndatabase: " + database + "\nusername: root\npassword: ''");
        // Loads the MySQL driver class from the net.altelor.lib package so DriverManager can open
        // the mysql URL below.
        Class.forName("net.altelor.lib.mysql.cj.jdbc.Driver");
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + host + ":3306/" + database
                + "?useSSL=false&allowPublicKeyRetrieval=true&serverTimezone=UTC", "root", "")) {
            liteBans(c);
        }
        // The names LiteBans, litebans and BANMANAGER all work, so importer names ignore case.
        importTwiceAndCheck("litebans");
    }

    @Test
    void advancedBan() throws Exception {
        try (Connection c = sqlite("advancedban")) {
            // Both AdvancedBan tables share one layout: history holds every row, and Punishments
            // holds the current ones.
            for (String table : List.of("Punishments", "PunishmentHistory")) {
                table(c, table, "name VARCHAR(16), uuid VARCHAR(35), reason VARCHAR(100), operator VARCHAR(16), "
                        + "punishmentType VARCHAR(16), start BIGINT, end BIGINT");
            }
            // AdvancedBan keeps UUIDs without dashes.
            String s = steve.toString().replace("-", ""), a = alex.toString().replace("-", "");
            Object[][] rows = {
                {"Steve", s, "grief", "Alex", "BAN", t, -1}, {"9.9.9.9", "9.9.9.9", "proxy", "Alex", "IP_BAN", t, -1},
                {"Steve", s, "caps", "Alex", "TEMP_MUTE", t, t + HOUR}, {"Alex", a, "rude", "Steve", "WARNING", t, -1},
                {"Alex", a, "spam", "Steve", "TEMP_BAN", t, t + HOUR}, {"Steve", s, "afk", "Alex", "KICK", t, -1},
                {"Steve", s, "note", "Alex", "NOTE", t, -1}};
            // Every row goes into PunishmentHistory, and the first four also into Punishments;
            // TEMP_BAN appears only in history and arrives lifted, and NOTE is the skipped row.
            for (int i = 0; i < rows.length; i++) {
                insert(c, "PunishmentHistory", rows[i]);
                if (i < 4) insert(c, "Punishments", rows[i]);
            }
        }
        importTwiceAndCheck("advancedban");
    }

    private static byte[] bytes(UUID u) {
        // Packs the high 64 bits and then the low 64 bits into the 16-byte form of BanManager's
        // BINARY(16) ids.
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
    }

    @Test
    void banManager() throws Exception {
        try (Connection c = sqlite("banmanager")) {
            // Sanction tables hold current entries; record tables hold lifted ones with the
            // original actor and creation time.
            String sanction = "player_id BINARY(16), reason VARCHAR(255), actor_id BINARY(16), created BIGINT, expires BIGINT";
            String record = "reason VARCHAR(255), actor_id BINARY(16), pastActor_id BINARY(16), pastCreated BIGINT, created BIGINT, expired BIGINT";
            table(c, "bm_players", "id BINARY(16), name VARCHAR(16), ip VARBINARY(16), lastSeen BIGINT");
            for (String name : List.of("bm_player_bans", "bm_player_mutes", "bm_player_warnings")) table(c, name, sanction);
            for (String name : List.of("bm_player_ban_records", "bm_player_mute_records")) table(c, name, "player_id BINARY(16), " + record);
            table(c, "bm_player_kicks", "player_id BINARY(16), reason VARCHAR(255), actor_id BINARY(16), created BIGINT");
            table(c, "bm_ip_bans", "ip VARBINARY(16), reason VARCHAR(255), actor_id BINARY(16), created BIGINT, expires BIGINT");
            table(c, "bm_ip_ban_records", "ip VARBINARY(16), " + record);
            byte[] s = bytes(steve), a = bytes(alex);
            // BanManager stores seconds; t is a whole number of seconds, so sec × 1000 gives t
            // back.
            long sec = t / 1000;
            insert(c, "bm_players", s, "Steve", InetAddress.getByName("1.2.3.4").getAddress(), sec);
            insert(c, "bm_players", a, "Alex", InetAddress.getByName("5.6.7.8").getAddress(), sec);
            // expires 0 makes the ban permanent.
            insert(c, "bm_player_bans", s, "grief", a, sec, 0);
            // A ban on a player missing from bm_players is the unmappable row.
            insert(c, "bm_player_bans", bytes(UUID.randomUUID()), "unknown player", a, sec, 0);
            // Alex's record has pastCreated sec, created sec + 1 and expired sec + 3600, so the
            // original ban ran one hour from t.
            insert(c, "bm_player_ban_records", a, "spam", s, s, sec, sec + 1, sec + 3600);
            insert(c, "bm_ip_bans", InetAddress.getByName("9.9.9.9").getAddress(), "proxy", a, sec, 0);
            // Expires one hour after creation, matching the HOUR mute expected.
            insert(c, "bm_player_mutes", s, "caps", a, sec, sec + 3600);
            insert(c, "bm_player_warnings", a, "rude", s, sec, 0);
            insert(c, "bm_player_kicks", s, "afk", a, sec);
        }
        importTwiceAndCheck("BANMANAGER");
    }

    @Test
    void missingFileAndUnknownNameReachOnError() throws Exception {
        // none.db does not exist; the import must report the missing file, and the next assertion
        // checks it was not created.
        start("litebans", "type: sqlite\nfile: '" + dir.resolve("none.db") + "'");
        assertTrue(((String) run("litebans")).contains("SQLite file not found"));
        assertFalse(Files.exists(dir.resolve("none.db")));
        // An unknown importer name gets an error that names the three supported ones.
        assertTrue(((String) run("essentials")).contains("litebans, advancedban or banmanager"));
    }
}
