/*
 * Runs the universal jar in a proxy host and drives it only through console lines. run sends a
 * line and waits for each expected text in order, and absent checks that no line printed after a
 * mark starts with a given prefix. Each test opens its own host in a try-with-resources block, so
 * the process is closed even when an assertion fails. The first test walks through bans, IP bans
 * and kicks; the second covers mutes, warnings and their auto-kick, lists, lookups, reload and
 * import.
 */
package net.altelor.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The universal jar in the stand-in BungeeCord proxy, started by AlteLorBungee from bungee.yml. */
class BungeeIT {

    /**
     * The refusal text these tests expect when a player lacks a command's permission.
     */
    private static final String DENIED = "You do not have permission to execute this command!";

    @TempDir
    Path dir;

    /** Sends a console line and waits for lines containing each expected text, in this order. */
    private static void run(HostProcess h, String line, String... expected) {
        h.send(line);
        // Pattern.quote makes await match the text literally, brackets included.
        for (String text : expected) h.await(Pattern.quote(text));
    }

    private static void absent(HostProcess h, int mark, String prefix) {
        // Only lines after the mark count, so earlier output with the same prefix cannot fail the
        // check.
        assertTrue(h.linesSince(mark).stream().noneMatch(l -> l.startsWith(prefix)), prefix);
    }

    @Test
    void bansKicksAndLogin() throws Exception {
        try (HostProcess h = HostProcess.start(dir, "", "bungee")) {
            // Staff gets altelor.notify before joining, so he receives both ordinary and silent
            // notices.
            run(h, "perm Staff altelor.notify");
            for (String join : List.of("Carl 10.0.0.3", "Bob 10.0.0.2", "Eve 10.0.0.9", "Staff 10.0.0.1"))
                run(h, "join " + join, "[joined ");
            run(h, "ban", "[msg CONSOLE] Usage: /ban <player> [reason]");
            run(h, "ban Bob Griefing", "[kick Bob] You are banned.", "[kick Bob] Reason: Griefing",
                    "[msg CONSOLE] Bob has been banned.", "[msg Carl] Bob was banned by CONSOLE: Griefing (Permanent)",
                    "[msg Staff] Bob was banned by CONSOLE: Griefing (Permanent)");
            // A different address does not help: the ban is not tied to Bob's old IP.
            run(h, "join Bob 10.0.0.20", "[refused Bob] You are banned.", "[refused Bob] Reason: Griefing",
                    "[refused Bob] Appeal at https://example.com/appeal");
            run(h, "ban Bob again", "[msg CONSOLE] Bob is already banned.");
            run(h, "ban Nobody", "[msg CONSOLE] Player Nobody not found.");
            // From here on Staff is exempt, so the console's ban of him is refused.
            run(h, "perm Staff altelor.exempt.ban");
            run(h, "ban Staff", "[msg CONSOLE] Staff cannot be punished.");
            run(h, "unban Bob", "[msg CONSOLE] Bob has been unbanned.");
            run(h, "unban Bob", "[msg CONSOLE] Bob is not banned.");
            run(h, "join Bob 10.0.0.2", "[joined Bob]");

            // Marks the output so that absent below only looks at lines from the silent tempban
            // onward.
            int mark = h.mark();
            run(h, "tempban Bob 1h -s Spam", "[kick Bob] Reason: Spam", "[msg CONSOLE] Bob has been banned.",
                    "[msg Staff] [Silent] Bob was banned by CONSOLE: Spam (1h)");
            // Carl has no notify node, so the silent ban must not reach him.
            absent(h, mark, "[msg Carl]");
            run(h, "tempban Bob soon", "[msg CONSOLE] Invalid duration: soon");

            run(h, "banip Eve VPN", "[kick Eve] You are banned.", "[msg CONSOLE] 10.0.0.9 has been banned.",
                    "[msg Carl] Eve (10.0.0.9) was IP banned by CONSOLE: VPN (Permanent)");
            // Dan has never joined, but Eve's banned address is enough to refuse him.
            run(h, "join Dan 10.0.0.9", "[refused Dan] Reason: VPN", "[refused Dan] Appeal at https://example.com/appeal");
            run(h, "unbanip 10.0.0.9", "[msg CONSOLE] 10.0.0.9 has been unbanned.");
            run(h, "unbanip 10.0.0.9", "[msg CONSOLE] 10.0.0.9 is not banned.");
            run(h, "join Dan 10.0.0.9", "[joined Dan]");

            run(h, "kick Dan Rude", "[kick Dan] You were kicked.", "[kick Dan] Reason: Rude",
                    "[msg CONSOLE] Dan has been kicked.");
            // Dan was kicked and is offline, so there is no one to kick.
            run(h, "kick Dan", "[msg CONSOLE] Player Dan not found.");
            run(h, "as Carl ban Staff", "[msg Carl] " + DENIED);
            run(h, "perm Carl altelor.kick");
            // Staff's exemption covers bans only, so Carl's kick still succeeds once he holds
            // altelor.kick.
            run(h, "as Carl kick Staff Spam", "[kick Staff] Reason: Spam", "[msg Carl] Staff has been kicked.");
        }
    }

    @Test
    void mutesWarningsListsAndAdmin() throws Exception {
        try (HostProcess h = HostProcess.start(dir, "", "bungee")) {
            run(h, "perm Staff altelor.notify");
            for (String join : List.of("Carl 10.0.0.3", "Dan 10.0.0.3", "Staff 10.0.0.1"))
                run(h, "join " + join, "[joined ");
            run(h, "banlist", "[msg CONSOLE] No active bans.");
            run(h, "mutelist", "[msg CONSOLE] No active mutes.");

            run(h, "mute Carl Spam", "[msg CONSOLE] Carl has been muted.",
                    "[msg Staff] Carl was muted by CONSOLE: Spam (Permanent)");
            run(h, "mute Carl x", "[msg CONSOLE] Carl is already muted.");
            run(h, "chat Carl hello", "[msg Carl] You are muted.", "[chat-cancelled Carl]");
            // The msg command is cancelled for a muted player, and the reason is repeated.
            run(h, "as Carl msg Staff hi", "[msg Carl] Reason: Spam", "[command-cancelled Carl] msg Staff hi");
            // list is not cancelled; it reaches the host as an unknown command.
            run(h, "as Carl list", "[unknown] list");
            run(h, "mutelist", "[msg CONSOLE] Active mutes (1) - page 1/1", "Carl by CONSOLE: Spam (Permanent)");
            run(h, "unmute Carl", "[msg CONSOLE] Carl has been unmuted.");
            run(h, "chat Carl hello", "[chat Carl] hello");
            run(h, "unmute Carl", "[msg CONSOLE] Carl is not muted.");
            int mark = h.mark();
            run(h, "tempmute Carl 10m -s Caps", "[msg CONSOLE] Carl has been muted.",
                    "[msg Staff] [Silent] Carl was muted by CONSOLE: Caps (10m)");
            // A silent tempmute sends no line to the muted player either.
            absent(h, mark, "[msg Carl]");
            run(h, "tempmute Carl later", "[msg CONSOLE] Invalid duration: later");

            // A player's -s without altelor.warn.silent is stripped but broadcast to everyone.
            run(h, "perm Dan altelor.warn");
            // Dan's -s is dropped, so Carl, who holds no notify node, still sees the notice.
            run(h, "as Dan warn Staff -s a", "[msg Dan] Staff has been warned.", "[msg Carl] Staff was warned by Dan: a");
            mark = h.mark();
            // The console's -s is kept, so the notice goes only to notify holders, as a [Silent]
            // line.
            run(h, "warn Staff -s b", "[msg CONSOLE] Staff has been warned.",
                    "[msg Staff] [Silent] Staff was warned by CONSOLE: b");
            absent(h, mark, "[msg Carl]");
            run(h, "warn Staff c", "[msg Staff] Staff was warned by CONSOLE: c");
            // The third warning reaches the shipped auto-punish entry: a kick recorded first in the history.
            run(h, "history Staff", "[msg CONSOLE] History of Staff - page 1/1");
            // These awaits take raw regexes, so the brackets are escaped here, unlike the quoted
            // texts that run passes.
            h.await("KICK .* by AlteLor\\[Auto\\]: Reached 3 warnings");
            h.await(" WARN .* by Dan: a");
            run(h, "history Nobody", "[msg CONSOLE] Player Nobody not found.");
            // All three warnings are still active; the auto-kick did not clear them.
            run(h, "check Staff", "[msg CONSOLE] Status of Staff", "[msg CONSOLE] Not banned",
                    "[msg CONSOLE] Not muted", "[msg CONSOLE] Active warnings: 3", "[msg CONSOLE] IP: 10.0.0.1");
            // Removing #1 leaves two; the next two lines cover an unknown id and a non-numeric
            // one.
            run(h, "unwarn Staff 1", "[msg CONSOLE] Warning #1 of Staff removed.");
            run(h, "unwarn Staff 99", "[msg CONSOLE] No active warning #99.");
            run(h, "unwarn Staff one", "[msg CONSOLE] Usage: /unwarn <player> <id>");

            run(h, "tempban Staff 1d Cheating", "[msg CONSOLE] Staff has been banned.");
            run(h, "banlist", "[msg CONSOLE] Active bans (1) - page 1/1", "Staff by CONSOLE: Cheating (1d)");

            mark = h.mark();
            run(h, "alts Carl", "[msg CONSOLE] Accounts sharing an IP with Carl:", "[msg CONSOLE] - Dan (last seen ");
            // An unknown player gets both the not-found line and the no-alts line.
            run(h, "alts Nobody", "[msg CONSOLE] Player Nobody not found.", "[msg CONSOLE] Nobody has no known alts.");
            // Carl must not appear in his own alts list.
            absent(h, mark, "[msg CONSOLE] - Carl (");
            // dupeip, unlike alts, lists the queried player too.
            run(h, "dupeip Carl", "[msg CONSOLE] Accounts on 10.0.0.3:", "[msg CONSOLE] - Carl (last seen ");

            // Staff's 1d ban and Carl's 10m mute are the single active ban and mute.
            run(h, "altelor info", "[msg CONSOLE] [AlteLor] Database: sqlite", "Active bans: 1", "Active mutes: 1");
            HostProcess.edit(dir.resolve("plugins/AlteLor/messages.yml"), "AlteLor reloaded.", "Reloaded from disk.");
            // A LiteBans SQLite file with one ban, named in the config that the reload reads.
            Path source = dir.resolve("litebans.db");
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + source); Statement st = c.createStatement()) {
                // SQLite accepts columns without types; only the bans table gets a row, and the
                // others stay empty.
                for (String table : List.of("history(uuid, name, ip, date)", "bans(uuid, ip, reason, time, until, active)",
                        "mutes(uuid)", "warnings(uuid)", "kicks(uuid)"))
                    st.execute("CREATE TABLE litebans_" + table);
                st.execute("INSERT INTO litebans_bans VALUES ('" + UUID.randomUUID() + "', '1.2.3.4', 'Old', 1, 0, 1)");
            }
            // Points the import source at the new file; the reload below puts the change into
            // effect.
            HostProcess.edit(dir.resolve("plugins/AlteLor/config.yml"),
                    "type: mysql\n    file: plugins/LiteBans/storage.db", "type: sqlite\n    file: " + source);
            // The reply is the text edited into messages.yml above, showing that the reload reread
            // both files.
            run(h, "fb reload", "[msg CONSOLE] Reloaded from disk.");
            run(h, "altelor import", "[msg CONSOLE] Usage: /altelor import <litebans|advancedban|banmanager>");
            // An unknown source is announced first, then rejected.
            run(h, "altelor import nothing", "[msg CONSOLE] Importing from nothing...", "[msg CONSOLE] [AlteLor] Unknown plug-in");
            // The import reads the single ban row from the file.
            run(h, "fb import litebans", "[msg CONSOLE] [AlteLor] Import complete from litebans:", "[msg CONSOLE]  Bans: 1");
            run(h, "altelor", "[msg CONSOLE] [AlteLor] Available subcommands:");
            // Carl is refused with the DENIED text.
            run(h, "as Carl fb reload", "[msg Carl] " + DENIED);
        }
    }
}
