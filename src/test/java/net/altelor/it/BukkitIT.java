/*
 * Runs the built plug-in jar in a server host started through HostProcess, feeds it console lines
 * and asserts on the lines it prints. start writes config.yml and a group file, installs
 * BanVetoPlugin, boots the host and checks that startup was clean. For the first three tests,
 * startBukkit and joinAfterUpdateCheck then set up permissions and online players. Each test
 * starts its own host in a fresh temporary directory, and stop closes it afterwards. The tests
 * cover bans and login refusal, mutes and warnings, the admin subcommands with import and
 * migration into a MySQL database, and the universal jar.
 */
package net.altelor.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Bukkit jar (AlteLorBukkit) and the universal jar (AlteLorUniversal) in the stand-in Bukkit server. */
class BukkitIT {

    /**
     * Every root command, in alphabetical order and comma-joined, as the console tab completion of
     * an empty command line is expected to print them.
     */
    static final String COMMANDS = "altelor,alts,ban,banip,banlist,check,dupeip,history,kick,mute,mutelist,"
            + "tempban,tempmute,unban,unbanip,unmute,unwarn,warn";

    @TempDir Path serverDir;
    HostProcess host;

    @AfterEach
    void stop() throws Exception {
        host.close();
    }

    /**
     * Starts the server with the jar, the BanVeto plug-in and the built-in plug-ins; config.yml is
     * the shipped one pointed at the local update server, this machine's MariaDB (for migrate) and
     * a LiteBans SQLite file. Then the players join.
     */
    private void start(String flavour, String builtIns, String... players) throws Exception {
        HostProcess.config(serverDir,
                "\n  host: localhost", "\n  host: " + System.getProperty("altelor.test.mysql.host", "127.0.0.1"),
                "database: altelor", "database: " + System.getProperty("altelor.test.database", "test"),
                "type: mysql\n    file: plugins/LiteBans/storage.db", "type: sqlite\n    file: " + serverDir.resolve("litebans.db"));
        Files.createDirectories(serverDir.resolve("plugins/LuckPerms"));
        // Writes a groups.yml giving admin 100 and mod 10; with it in place, the tests expect
        // Mod's ban of Admin to be refused.
        Files.writeString(serverDir.resolve("plugins/LuckPerms/groups.yml"), "admin: 100\nmod: 10\n");
        HostProcess.plugin(serverDir, BanVetoPlugin.class);
        host = HostProcess.start(serverDir, flavour, "bukkit", "--plugins", builtIns);
        // Everything printed since the host started; each assertion prints all of it on failure.
        List<String> boot = host.linesSince(0);
        assertTrue(boot.stream().anyMatch(l -> l.endsWith("[AlteLor] Enabled successfully.")), String.join("\n", boot));
        assertTrue(boot.stream().anyMatch(l -> l.endsWith("AlteLorAPI service: true")), String.join("\n", boot));
        // Startup must be clean: any line beginning with SEVERE or WARNING fails the test.
        assertTrue(boot.stream().noneMatch(l -> l.startsWith("SEVERE") || l.startsWith("WARNING")), String.join("\n", boot));
        assertTrue(Files.exists(serverDir.resolve("plugins/bStats/config.yml")));
        // The empty argument after tab console asks for every root command.
        expect("tab console ", "[tab] " + COMMANDS);
        for (String line : players) expect(line);
    }

    private void startBukkit() throws Exception {
        start("-bukkit", "LuckPerms,Vault");
        // Admin is an op; Mod gets silent notices, /check and /ban but not altelor.seeip; Bob has no node.
        joinAfterUpdateCheck("op Admin", "perm Admin group.admin", "perm Mod group.mod", "perm Mod altelor.notify",
                "perm Mod altelor.check", "perm Mod altelor.ban", "op Steve", "perm Vip altelor.exempt.ban",
                "join Admin 10.0.0.1", "join Mod 10.0.0.2", "join Steve 10.0.0.3", "join Alex 10.0.0.5",
                "join Ann 10.0.0.5", "join Bob 10.0.0.4", "join Vip 10.0.0.6");
    }

    /** The check runs in the background; once it has answered, the op Admin who joins gets the notice, Bob none. */
    private void joinAfterUpdateCheck(String... lines) throws InterruptedException {
        // Waits for the background check to log the update first, so the joins below happen after
        // a newer version is known.
        assertTrue(host.logged("Update available: v9.9.9"));
        for (String line : lines) expect(line);
        List<String> joins = host.linesSince(0);
        assertTrue(joins.contains("[msg Admin] [AlteLor] Update available: v9.9.9 — https://modrinth.com/plugin/altelor"));
        // Bob holds no node, so no message at all may reach him during the joins.
        assertTrue(joins.stream().noneMatch(l -> l.startsWith("[msg Bob]")));
    }

    private List<String> expect(String line, String... expected) {
        return host.expect(line, expected);
    }

    @Test
    void bansExemptionsAndLoginRefusal() throws Exception {
        startBukkit();
        // Bob holds no ban node, so the command is refused.
        expect("as Bob ban Steve", "[msg Bob] You do not have permission.", "![kick Steve]");
        expect("as Admin ban", "[msg Admin] Usage: /ban <player> [reason]");
        expect("as Admin ban Nobody", "[msg Admin] Player Nobody not found.");
        expect("as Admin ban Admin", "[msg Admin] You cannot punish yourself.");
        // Vip holds altelor.exempt.ban, which startBukkit grants.
        expect("as Admin ban Vip", "[msg Admin] Vip cannot be punished.", "![kick Vip]");
        expect("as Mod ban Admin", "[msg Mod] Admin cannot be punished.", "![kick Admin]");

        // Steve is an op, which does not exempt him.
        expect("as Admin ban Steve griefing", "[kick Steve] You are banned.", "[kick Steve] Reason: griefing",
                "[kick Steve] Appeal at https://example.com/appeal", "[msg Admin] Steve has been banned.",
                "[msg Bob] Steve was banned by Admin: griefing (Permanent)");
        // A second ban of an already banned player is refused rather than stacked.
        expect("as Admin ban Steve again", "[msg Admin] Steve is already banned.");
        // Rejoining while banned is refused with the same three lines the kick showed.
        expect("join Steve 10.0.0.3", "[refused Steve] You are banned.", "[refused Steve] Reason: griefing",
                "[refused Steve] Appeal at https://example.com/appeal", "![joined Steve]");
        expect("as Admin banlist", "[msg Admin] Active bans (1) - page 1/1", "[msg Admin] #1 Steve by Admin: griefing (Permanent)");
        expect("as Admin check Steve", "[msg Admin] Status of Steve", "[msg Admin] Banned (#1): griefing, expires Never",
                "[msg Admin] Not muted", "[msg Admin] Active warnings: 0", "[msg Admin] IP: 10.0.0.3");
        // Mod lacks altelor.seeip, so his /check output omits the IP line.
        expect("as Mod check Steve", "[msg Mod] Banned (#1): griefing", "![msg Mod] IP:");
        expect("as Admin unban Steve", "[msg Admin] Steve has been unbanned.");
        expect("as Admin unban Steve", "[msg Admin] Steve is not banned.");
        expect("join Steve 10.0.0.3", "[joined Steve]");

        expect("as Admin tempban Steve xyz", "[msg Admin] Invalid duration: xyz", "![kick Steve]");
        // With -s, the notice goes out as a [Silent] line to holders of altelor.notify, such as
        // Mod.
        expect("as Admin tempban Steve 1h -s spam", "[kick Steve] Reason: spam", "[msg Admin] Steve has been banned.",
                "[msg Mod] [Silent] Steve was banned by Admin: spam (1h)", "![msg Bob]");
        // BanVeto's listener cancels the ban event.
        expect("as Admin ban Alex [veto]", "[msg Admin] Alex is already banned.", "![kick Alex]", "![msg Bob]");
        // The vetoed ban leaves Alex unbanned.
        expect("as Admin check Alex", "[msg Admin] Not banned");

        expect("as Admin banip Alex 1d", "[kick Alex] You are banned.", "[kick Ann] Appeal at https://example.com/appeal",
                "[msg Admin] 10.0.0.5 has been banned.",
                "[msg Bob] Alex (10.0.0.5) was IP banned by Admin: IP banned by an operator (1d)");
        // Carl has never joined, yet his address alone gets him refused.
        expect("join Carl 10.0.0.5", "[refused Carl] Reason: IP banned by an operator",
                "[refused Carl] Appeal at https://example.com/appeal");
        expect("as Admin banip 10.0.0.5", "[msg Admin] 10.0.0.5 is already banned.");
        // A bare address with no player behind it is shown in place of both the name and the
        // address.
        expect("as Admin banip 10.0.0.9 -s proxy abuse",
                "[msg Mod] [Silent] 10.0.0.9 (10.0.0.9) was IP banned by Admin: proxy abuse (Permanent)", "![msg Bob]");
        expect("as Mod unbanip 10.0.0.5", "[msg Mod] You do not have permission.");
        // The console line has no as prefix, so it runs as CONSOLE.
        expect("unbanip 10.0.0.5", "[msg CONSOLE] 10.0.0.5 has been unbanned.");
        expect("unbanip 10.0.0.5", "[msg CONSOLE] 10.0.0.5 is not banned.");
        expect("join Carl 10.0.0.5", "[joined Carl]");
    }

    @Test
    void mutesWarningsKicksAndLookups() throws Exception {
        startBukkit();
        expect("as Admin mutelist", "[msg Admin] No active mutes.");
        expect("as Admin mute Alex -s spamming", "[msg Admin] Alex has been muted.",
                "[msg Mod] [Silent] Alex was muted by Admin: spamming (Permanent)", "![msg Bob]");
        // Muted chat is cancelled and the player is told the reason.
        expect("chat Alex hello", "[msg Alex] You are muted.", "[msg Alex] Reason: spamming", "[chat-cancelled Alex]", "![chat Alex]");
        expect("as Alex msg Bob hi", "[msg Alex] You are muted.", "[command-cancelled Alex] msg Bob hi");
        // Unlike msg, list is not cancelled for a muted player; the host reports it as unknown.
        expect("as Alex list", "[unknown] list", "![command-cancelled Alex]");
        expect("chat Bob hi", "[chat Bob] hi");
        expect("as Admin mute Alex", "[msg Admin] Alex is already muted.");
        expect("as Admin mutelist", "[msg Admin] Active mutes (1) - page 1/1", "[msg Admin] #1 Alex by Admin: spamming (Permanent)");
        expect("as Admin unmute Alex", "[msg Admin] Alex has been unmuted.");
        expect("as Admin unmute Alex", "[msg Admin] Alex is not muted.");
        expect("chat Alex hi", "[chat Alex] hi");
        // Without a reason, the default temporary-mute reason is broadcast along with the 10m
        // length.
        expect("as Admin tempmute Alex 10m", "[msg Bob] Alex was muted by Admin: Temporarily muted by an operator (10m)");

        expect("as Admin warn Ann -s language", "[msg Ann] You were warned by Admin.", "[msg Ann] Active warnings: 1",
                "[msg Admin] Ann has been warned.", "[msg Mod] [Silent] Ann was warned by Admin: language", "![msg Bob]");
        expect("as Admin warn Ann", "[msg Bob] Ann was warned by Admin: Warned by an operator");
        // Each warning adds one to the count; the third reaches the configured threshold of 3.
        expect("as Admin warn Ann", "[msg Ann] Active warnings: 3");
        // The shipped config kicks at 3 warnings; the kick is recorded.
        assertTrue(expect("as Admin history Ann", "[msg Admin] History of Ann - page 1/1").stream()
                .anyMatch(l -> l.matches("\\[msg Admin] #\\d+ KICK .* by AlteLor\\[Auto]: Reached 3 warnings")));
        // The first warning issued has id 1.
        expect("as Admin unwarn Ann 1", "[msg Admin] Warning #1 of Ann removed.");
        expect("as Admin unwarn Ann 99", "[msg Admin] No active warning #99.");
        expect("as Admin unwarn Ann x", "[msg Admin] Usage: /unwarn <player> <id>");
        // Removing one of three warnings leaves 2 active.
        expect("as Admin check Ann", "[msg Admin] Active warnings: 2");
        expect("as Admin history Bob", "[msg Admin] History of Bob - page 1/1", "[msg Admin] Bob has no history.");

        // Ann shares Alex's address; the queried player is left out of his own alts.
        expect("as Admin alts Alex", "[msg Admin] Accounts sharing an IP with Alex:", "[msg Admin] - Ann (last seen", "![msg Admin] - Alex");
        expect("as Admin alts Bob", "[msg Admin] Bob has no known alts.");
        expect("as Admin dupeip Alex", "[msg Admin] Accounts on 10.0.0.5:", "[msg Admin] - Alex (", "[msg Admin] - Ann (");
        expect("perm Bob altelor.dupeip");
        // Once granted altelor.dupeip, Bob gets the account list.
        expect("as Bob dupeip Alex", "[msg Bob] - Ann (", "![msg Bob] Accounts on");

        // Completes the online names that start with A.
        expect("tab Admin ban A", "[tab] Admin,Alex,Ann");
        // After a player name, tempban suggests these durations.
        expect("tab Admin tempban Alex ", "[tab] 1h,1d,7d,30d,perm");
        expect("tab console altelor mi", "[tab] migrate");

        // Vip's exemption covers bans only, so a kick still goes through, with the default kick
        // reason.
        expect("as Admin kick Vip", "[kick Vip] You were kicked.", "[msg Bob] Vip was kicked by Admin: Kicked by an operator");
        expect("perm Ann altelor.exempt.kick");
        expect("as Admin kick Ann", "[msg Admin] Ann cannot be punished.", "![kick Ann]");
        expect("kick Bob -s rude", "[kick Bob] You were kicked.", "[kick Bob] Reason: rude", "[msg CONSOLE] Bob has been kicked.",
                "[msg Mod] [Silent] Bob was kicked by CONSOLE: rude", "![msg Alex]");
        // Bob was kicked and is offline, so the console kick finds no player.
        expect("kick Bob", "[msg CONSOLE] Player Bob not found.");
    }

    @Test
    void adminCommands() throws Exception {
        startBukkit();
        HostProcess.edit(serverDir.resolve("plugins/AlteLor/messages.yml"), "AlteLor reloaded.", "Reloaded from disk.");
        // reload rereads messages.yml, so Admin sees the edited text.
        expect("as Admin altelor reload", "[msg Admin] Reloaded from disk.");
        expect("ban Steve", "[msg CONSOLE] Steve has been banned.");
        // Steve's ban, made just above, is the single active and total ban counted.
        expect("altelor info", "[msg CONSOLE] [AlteLor] Version: " + HostProcess.VERSION, "Database: sqlite", "Bans:     1 active / 1 total");
        expect("altelor debug", "[msg CONSOLE] [AlteLor Debug] DB class: SQLiteDatabase", "[AlteLor Debug] Bans: 1");
        expect("altelor author", "[msg CONSOLE] [AlteLor] Plugin created by ExampleDev");
        expect("altelor help", "[msg CONSOLE] [AlteLor] Available subcommands:", "/altelor migrate  — Migrate data");

        // A LiteBans SQLite file with one player and his ban.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + serverDir.resolve("litebans.db"))) {
            // Creates the source tables the import reads: a history table linking UUID to name and
            // address, a bans table, and mutes, warnings and kicks tables that stay empty.
            try (Statement st = c.createStatement()) {
                st.execute("CREATE TABLE litebans_history (uuid TEXT, name TEXT, ip TEXT, date TIMESTAMP)");
                st.execute("CREATE TABLE litebans_bans (uuid TEXT, ip TEXT, reason TEXT, banned_by_name TEXT, time BIGINT, until BIGINT, active INT)");
                for (String t : List.of("mutes", "warnings", "kicks")) st.execute("CREATE TABLE litebans_" + t + " (uuid TEXT)");
            }
            UUID old = UUID.randomUUID();
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO litebans_history VALUES (?, ?, ?, ?)")) {
                ps.setString(1, old.toString()); ps.setString(2, "Oldie"); ps.setString(3, "10.1.1.1");
                ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                ps.executeUpdate();
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO litebans_bans VALUES (?, ?, 'x-ray', 'Mod', ?, -1, 1)")) {
                ps.setString(1, old.toString()); ps.setString(2, "10.1.1.1"); ps.setLong(3, System.currentTimeMillis());
                ps.executeUpdate();
            }
        }
        expect("altelor import", "Usage: /altelor import <litebans|advancedban|banmanager>");
        host.send("altelor import litebans");
        // await matches a regex, so the brackets are escaped; the $ in the next pattern requires
        // exactly 1 ban.
        host.await("\\[msg CONSOLE] \\[AlteLor] Import complete from litebans:");
        host.await("\\[msg CONSOLE]  Bans: 1$");
        // Steve's ban holds id 1, so the imported ban is numbered 2 and found under the name from
        // the history table.
        expect("check Oldie", "[msg CONSOLE] Banned (#2): x-ray");

        expect("altelor migrate oracle", "Unknown target type: oracle. Valid: mysql, mariadb, postgresql");
        // Without --confirm, the reply names the confirming form of the command.
        expect("altelor migrate mariadb", "/altelor migrate mariadb --confirm");
        String url = "jdbc:mysql://" + System.getProperty("altelor.test.mysql.host", "127.0.0.1") + ":3306/"
                + System.getProperty("altelor.test.database", "test");
        // Connects as root with an empty password to the same host and database the config names.
        try (Connection c = DriverManager.getConnection(url, "root", ""); Statement st = c.createStatement()) {
            // Dropping every altelor_ table first means the count below holds only the migrated
            // rows.
            for (String t : List.of("schema_version", "players", "bans", "mutes", "kicks", "warnings", "appeals")) {
                st.execute("DROP TABLE IF EXISTS altelor_" + t);
            }
            host.send("altelor migrate mariadb --confirm");
            host.await("\\[msg CONSOLE] \\[AlteLor] Migration complete:");
            host.await("Change database.type to mariadb");
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM altelor_bans")) {
                rs.next();
                // Steve's ban plus the imported one.
                assertEquals(2, rs.getInt(1));
            }
        }
    }

    /** The universal jar without the Folia marker runs the Bukkit wiring, hooks and update check; ProtectCord gives the real address. */
    @Test
    void universalJarOnBukkit() throws Exception {
        // An empty flavour selects the universal jar, running here with the other two built-in
        // plug-ins from the list.
        start("", "ProtectCord,Vault");
        joinAfterUpdateCheck("op Admin", "join Admin 10.0.0.1", "join Alex 10.0.0.5",
                "join Ann 10.0.0.5", "join Bob 10.0.0.4", "join Carl 10.0.0.7");
        assertTrue(host.linesSince(0).stream().anyMatch(l -> l.endsWith("[AlteLor] Hooked into Vault.")));
        // ProtectCord's real_address for Alex is 10.0.0.5, Ann's address too.
        expect("as Admin banip Alex", "[kick Alex] You are banned.", "[kick Ann] You are banned.", "![kick Bob]",
                "[msg Admin] 10.0.0.5 has been banned.");
        // Carl holds no notify node yet receives the ordinary broadcast.
        expect("as Admin ban Bob cheating", "[kick Bob] Reason: cheating", "[msg Carl] Bob was banned by Admin: cheating");
        expect("join Bob 10.0.0.4", "[refused Bob] You are banned.", "[refused Bob] Appeal at https://example.com/appeal");
        expect("as Admin mute Carl", "[msg Admin] Carl has been muted.");
        // Mutes also apply on this jar's Bukkit wiring.
        expect("chat Carl hi", "[msg Carl] You are muted.", "[chat-cancelled Carl]");
    }
}
