/*
 * Drives the universal AlteLor jar inside a child Velocity host process and checks what it prints
 * for each console line. Before each test a fresh host gets one op, two nodes for Mod and six
 * joins; after each test it is closed. Within a test, steps lean on the state earlier ones left,
 * such as stored bans or warning counts. In the cases here a command the sender may not use prints
 * as [unknown] rather than as a permission message.
 */
package net.altelor.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The universal jar started by AlteLorVelocity in the stand-in Velocity proxy. */
class VelocityIT {

    @TempDir Path serverDir;
    HostProcess host;

    @BeforeEach
    void start() throws Exception {
        // An empty flavour copies the universal jar; only the velocity stub is on the class path,
        // so its proxy main class runs.
        host = HostProcess.start(serverDir, "", "velocity");
        // Admin is an op; Mod gets silent notices and /check but not altelor.seeip; Bob has no node.
        for (String line : List.of("op Admin", "perm Mod altelor.notify", "perm Mod altelor.check",
                "join Admin 10.0.0.1", "join Mod 10.0.0.2", "join Steve 10.0.0.3", "join Alex 10.0.0.5",
                "join Ann 10.0.0.5", "join Bob 10.0.0.4")) host.send(line);
        // send does not wait, so waiting for Bob's join, the last setup line, makes sure every
        // setup line was handled before a test starts.
        host.await("^\\[joined Bob\\]");
    }

    @AfterEach
    void stop() throws Exception {
        host.close();
    }

    private List<String> expect(String line, String... expected) {
        return host.expect(line, expected);
    }

    @Test
    void bansIpBansAndLoginRefusal() {
        // Bob has no node, so the command is reported unknown and Steve stays online.
        expect("as Bob ban Steve", "[unknown] ban Steve", "![kick Steve]");
        expect("as Admin banlist", "[msg Admin] No active bans.");
        expect("as Admin ban", "[msg Admin] Usage: /ban <player> [reason]");
        expect("as Admin ban Nobody", "[msg Admin] Player Nobody not found.");
        // Granted at run time, the node makes Mod exempt from the next ban.
        expect("perm Mod altelor.exempt.ban");
        expect("as Admin ban Mod", "[msg Admin] Mod cannot be punished.");

        // The public notice reaches Bob even though he holds no node.
        expect("as Admin ban Steve griefing", "[kick Steve] You are banned.", "[kick Steve] Reason: griefing",
                "[msg Admin] Steve has been banned.", "[msg Bob] Steve was banned by Admin: griefing (Permanent)");
        expect("as Admin ban Steve again", "[msg Admin] Steve is already banned.");
        expect("join Steve 10.0.0.3", "[refused Steve] You are banned.", "[refused Steve] Reason: griefing",
                "[refused Steve] Appeal at https://example.com/appeal", "![joined Steve]");
        expect("as Admin banlist", "[msg Admin] Active bans (1) - page 1/1",
                "[msg Admin] #1 Steve by Admin: griefing (Permanent)");
        expect("as Admin check Steve", "[msg Admin] Status of Steve", "[msg Admin] Banned (#1): griefing, expires Never",
                "[msg Admin] Not muted", "[msg Admin] Active warnings: 0", "[msg Admin] IP: 10.0.0.3");
        // The same ban status as Admin sees, minus the IP line.
        expect("as Mod check Steve", "[msg Mod] Banned (#1): griefing", "![msg Mod] IP:");
        expect("as Admin unban Steve", "[msg Admin] Steve has been unbanned.");
        expect("as Admin unban Steve", "[msg Admin] Steve is not banned.");
        expect("join Steve 10.0.0.3", "[joined Steve]");

        expect("as Admin tempban Steve xyz", "[msg Admin] Invalid duration: xyz", "![kick Steve]");
        // Admin's -s sends the notice only to Mod, who holds altelor.notify, tagged [Silent]; Bob
        // gets nothing.
        expect("as Admin tempban Steve 1h -s spam", "[kick Steve] Reason: spam", "[msg Admin] Steve has been banned.",
                "[msg Mod] [Silent] Steve was banned by Admin: spam (1h)", "![msg Bob]");

        // An online player's IP: everyone on it is disconnected, and new names on it are refused.
        expect("as Admin banip Alex 1d", "[kick Alex] You are banned.", "[kick Ann] You are banned.",
                "[msg Admin] 10.0.0.5 has been banned.",
                "[msg Bob] Alex (10.0.0.5) was IP banned by Admin: IP banned by an operator (1d)");
        // Carl never joined before, yet his login from the banned IP is refused.
        expect("join Carl 10.0.0.5", "[refused Carl] Reason: IP banned by an operator",
                "[refused Carl] Appeal at https://example.com/appeal");
        expect("as Admin banip 10.0.0.5", "[msg Admin] 10.0.0.5 is already banned.");
        expect("as Admin banip 10.0.0.9 -s proxy abuse", "[msg Admin] 10.0.0.9 has been banned.",
                "[msg Mod] [Silent] 10.0.0.9 (10.0.0.9) was IP banned by Admin: proxy abuse (Permanent)", "![msg Bob]");
        // Lines without "as" run from the console; a second unbanip finds nothing to lift.
        expect("unbanip 10.0.0.5", "[msg CONSOLE] 10.0.0.5 has been unbanned.");
        expect("unbanip 10.0.0.5", "[msg CONSOLE] 10.0.0.5 is not banned.");
        expect("join Carl 10.0.0.5", "[joined Carl]");

        expect("as Admin altelor info", "[msg Admin] [AlteLor] Database: sqlite", "[msg Admin]  Active bans: 2",
                "[msg Admin]  Active mutes: 0");
    }

    @Test
    void mutesBlockChatAndCommandsAndKicks() {
        expect("as Admin mutelist", "[msg Admin] No active mutes.");
        expect("as Admin mute Alex -s spamming", "[msg Admin] Alex has been muted.",
                "[msg Mod] [Silent] Alex was muted by Admin: spamming (Permanent)", "![msg Bob]");
        // The message itself must not reach the host's chat output.
        expect("chat Alex hello", "[msg Alex] You are muted.", "[msg Alex] Reason: spamming", "[chat-cancelled Alex]",
                "![chat Alex]");
        expect("as Alex msg Bob hi", "[msg Alex] You are muted.", "[command-cancelled Alex] msg Bob hi");
        // /list is not blocked for a muted player.
        expect("as Alex list", "[unknown] list", "![command-cancelled Alex]");
        expect("chat Bob hi", "[chat Bob] hi");
        expect("as Admin mute Alex", "[msg Admin] Alex is already muted.");
        expect("as Admin mutelist", "[msg Admin] Active mutes (1) - page 1/1",
                "[msg Admin] #1 Alex by Admin: spamming (Permanent)");
        expect("as Admin unmute Alex", "[msg Admin] Alex has been unmuted.");
        expect("as Admin unmute Alex", "[msg Admin] Alex is not muted.");
        expect("chat Alex hi", "[chat Alex] hi");
        expect("as Admin tempmute Alex bad", "[msg Admin] Invalid duration: bad");
        // With no reason the default tempmute text is used, and without -s Bob sees it.
        expect("as Admin tempmute Alex 10m", "[msg Admin] Alex has been muted.",
                "[msg Bob] Alex was muted by Admin: Temporarily muted by an operator (10m)");
        expect("chat Alex hi", "[chat-cancelled Alex]");

        expect("perm Ann altelor.exempt.kick");
        expect("as Admin kick Ann", "[msg Admin] Ann cannot be punished.", "![kick Ann]");
        // The console can kick; Bob is then offline, so the second kick cannot find him.
        expect("kick Bob rude", "[kick Bob] You were kicked.", "[kick Bob] Reason: rude", "[msg CONSOLE] Bob has been kicked.");
        expect("kick Bob", "[msg CONSOLE] Player Bob not found.");
    }

    @Test
    void warningsLookupsAndAdmin() throws Exception {
        // Ann is told of each warning with her active count, which reaches 3 after the next two
        // warns.
        expect("as Admin warn Ann -s language", "[msg Ann] You were warned by Admin.", "[msg Ann] Active warnings: 1",
                "[msg Admin] Ann has been warned.", "[msg Mod] [Silent] Ann was warned by Admin: language", "![msg Bob]");
        expect("as Admin warn Ann", "[msg Bob] Ann was warned by Admin: Warned by an operator");
        expect("as Admin warn Ann", "[msg Ann] Active warnings: 3");
        // The shipped config kicks at 3 warnings; the proxy records the kick.
        assertTrue(expect("as Admin history Ann", "[msg Admin] History of Ann - page 1/1").stream()
                .anyMatch(l -> l.matches("\\[msg Admin] #\\d+ KICK .* by AlteLor\\[Auto]: Reached 3 warnings")));
        // Removing #1 leaves 2 active, as check confirms; an unknown id is refused and a
        // non-numeric id prints the usage.
        expect("as Admin unwarn Ann 1", "[msg Admin] Warning #1 of Ann removed.");
        expect("as Admin unwarn Ann 99", "[msg Admin] No active warning #99.");
        expect("as Admin unwarn Ann x", "[msg Admin] Usage: /unwarn <player> <id>");
        expect("as Admin check Ann", "[msg Admin] Active warnings: 2");
        expect("as Admin history Bob", "[msg Admin] History of Bob - page 1/1", "[msg Admin] Bob has no history.");

        expect("as Admin alts Alex", "[msg Admin] Accounts sharing an IP with Alex:", "[msg Admin] - Ann (last seen",
                "![msg Admin] - Alex");
        expect("as Admin alts Bob", "[msg Admin] Bob has no known alts.");
        expect("as Admin dupeip Alex", "[msg Admin] Accounts on 10.0.0.5:", "[msg Admin] - Alex (", "[msg Admin] - Ann (");
        // Mod holds only notify and check, and dupeip is unknown to him.
        expect("as Mod dupeip Alex", "[unknown] dupeip Alex");

        // The edit must come before reload so the reply proves messages.yml was read again; on
        // this host the folder is plugins/altelor.
        HostProcess.edit(serverDir.resolve("plugins/altelor/messages.yml"), "AlteLor reloaded.", "Reloaded from disk.");
        expect("as Bob altelor reload", "[unknown] altelor reload", "![msg Bob]");
        // The fb label reaches the same reload.
        expect("as Admin fb reload", "[msg Admin] Reloaded from disk.");
        // With no subcommand, the subcommand list is printed.
        expect("as Admin altelor", "[msg Admin] [AlteLor] /altelor reload | info | import");
    }
}
