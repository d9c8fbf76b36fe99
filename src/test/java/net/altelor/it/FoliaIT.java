/*
 * Drives the AlteLor plug-in inside a child Bukkit/Folia host process and checks what the host
 * prints for each console line. Every test calls start, which writes config.yml, launches the host
 * with the chosen jar, grants Bob the notice node and Mod each staff node, then sends the test's
 * own setup lines; stop closes the process afterwards. Lines such as "join", "perm" and "as X cmd"
 * go through expect. Within a test each step relies on the state the earlier ones left, such as
 * stored bans or warning counts.
 */
package net.altelor.it;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Folia jar started by AlteLorFolia, and the universal jar, in the stand-in Bukkit server, a Folia server with stub-folia. */
class FoliaIT {

    /** Mod, the staff member, is no op: only these nodes (altelor.*). Bob gets silent notices; Carl has no node. */
    private static final String STAFF = "ban ban.temp ban.ip ban.silent unban unban.ip mute mute.temp mute.silent unmute"
            + " kick warn warn.silent warn.remove history check banlist mutelist alts dupeip admin";

    /**
     * JUnit gives each test a fresh empty folder, so stored punishments never carry from one test
     * to the next; host stays null until start launches the process.
     */
    @TempDir Path serverDir;
    HostProcess host;

    /** The jar altelor-VERSION{flavour}.jar; config.yml reads litebans from a missing file. */
    private void start(String flavour, List<String> lines, String... hostArgs) throws Exception {
        // The first pair switches the litebans source from mysql to sqlite, which is why the
        // import in adminTabAndProtectCord fails with "SQLite file not found"; the file is written
        // before the process is launched.
        HostProcess.config(serverDir, "litebans:\n    type: mysql", "litebans:\n    type: sqlite");
        // A flavour of "-folia" copies altelor-VERSION-folia.jar and "" the universal jar; both
        // stub jars go on the class path, the bukkit host's main class runs, and start returns
        // once it prints [ready].
        host = HostProcess.start(serverDir, flavour, "bukkit,folia", hostArgs);
        // send writes to the host's input without waiting, so these lines are handled in order
        // ahead of the sync line of the first expect; the perms go first so they are in place
        // before the joins, e.g. "ban.temp" becomes "perm Mod altelor.ban.temp".
        List<String> setup = new ArrayList<>(List.of("perm Bob altelor.notify"));
        for (String node : STAFF.split(" ")) setup.add("perm Mod altelor." + node);
        setup.addAll(lines);
        setup.forEach(host::send);
    }

    @AfterEach
    void stop() throws Exception {
        if (host != null) host.close();
    }

    private List<String> expect(String line, String... expected) {
        return host.expect(line, expected);
    }

    /** Once the background update check has answered, the op Admin who joins gets the notice, Dan none. */
    private void expectUpdateNotice() throws InterruptedException {
        // logged polls for up to 10 s because the check runs in the background, asking the local
        // server that config points it at.
        assertTrue(host.logged("Update available: v9.9.9"));
        expect("op Admin");
        expect("join Admin 10.0.0.2", "[msg Admin] [AlteLor] Update available: v9.9.9");
        expect("join Dan 10.0.0.8", "[joined Dan]", "![msg Dan] [AlteLor] Update");
    }

    @Test
    void bansLoginsExemptionsEventsAndUpdateNotice() throws Exception {
        // groups.yml ranks admin at 100 and Boss joins holding group.admin; a later ban of Boss
        // expects "Boss cannot be punished".
        Files.createDirectories(serverDir.resolve("plugins/LuckPerms"));
        Files.writeString(serverDir.resolve("plugins/LuckPerms/groups.yml"), "admin: 100\n");
        // Packs CancelBanPlugin as its own jar depending on AlteLor, so any ban with the reason
        // "cancelme" is cancelled.
        HostProcess.plugin(serverDir, CancelBanPlugin.class);
        start("-folia", List.of("perm Boss group.admin", "perm Ann altelor.exempt.ban", "join Mod 10.0.0.1",
                "join Steve 10.0.0.3", "join Alex 10.0.0.5", "join Ann 10.0.0.5", "join Bob 10.0.0.4",
                "join Carl 10.0.0.6", "join Boss 10.0.0.7"), "--plugins", "LuckPerms");
        assertTrue(host.logged("Hooked into LuckPerms.") && host.logged("Enabled successfully (Folia mode)."));
        expectUpdateNotice();

        // Carl holds no altelor node, so he gets the permission message and Steve is not kicked.
        expect("as Carl ban Steve", "[msg Carl] You do not have permission.", "![kick Steve]");
        expect("as Mod ban", "[msg Mod] Usage: /ban <player> [reason]");
        expect("as Mod ban Nobody", "[msg Mod] Player Nobody not found.");
        expect("as Mod ban Mod", "[msg Mod] You cannot punish yourself.");
        // altelor.exempt.ban shields Ann from /ban, yet the later banip on her shared IP still
        // kicks her.
        expect("as Mod ban Ann", "[msg Mod] Ann cannot be punished.", "![kick Ann]");
        expect("as Mod ban Boss", "[msg Mod] Boss cannot be punished.", "![kick Boss]");
        // CancelBan cancels the AlteLorBanEvent: nothing is stored and nobody is kicked.
        expect("as Mod ban Steve cancelme", "[msg Mod] Steve is already banned.", "![kick Steve]");

        // expect returns the printed lines so the order of reply and kick can be checked below;
        // Carl, without any node, still gets the public notice.
        List<String> out = expect("as Mod ban Steve griefing", "[msg Mod] Steve has been banned.",
                "[msg Carl] Steve was banned by Mod: griefing (Permanent)", "[kick Steve] Reason: griefing",
                "[kick Steve] Appeal at https://example.com/appeal");
        // The kick runs on Steve's entity scheduler, after the command has answered.
        assertTrue(out.indexOf("[msg Mod] Steve has been banned.") < out.indexOf("[kick Steve] You are banned."));
        expect("as Mod ban Steve again", "[msg Mod] Steve is already banned.");
        expect("join Steve 10.0.0.3", "[refused Steve] Reason: griefing",
                "[refused Steve] Appeal at https://example.com/appeal", "![joined Steve]");
        expect("as Mod banlist", "[msg Mod] Active bans (1) - page 1/1", "[msg Mod] #1 Steve by Mod: griefing (Permanent)");
        // Mod's staff nodes include check but not seeip and the IP line is absent for him; the
        // console, sending without "as", gets it below.
        expect("as Mod check Steve", "[msg Mod] Banned (#1): griefing, expires Never", "[msg Mod] Not muted",
                "[msg Mod] Active warnings: 0", "![msg Mod] IP:");
        expect("check Steve", "[msg CONSOLE] IP: 10.0.0.3");
        expect("as Mod unban Steve", "[msg Mod] Steve has been unbanned.");
        expect("as Mod unban Steve", "[msg Mod] Steve is not banned.");
        expect("join Steve 10.0.0.3", "[joined Steve]");

        expect("as Mod tempban Steve", "[msg Mod] Usage: /tempban <player> <duration> [reason]");
        expect("as Mod tempban Steve xyz", "[msg Mod] Invalid duration: xyz", "![kick Steve]");
        // Mod holds ban.silent, so -s makes the notice silent: only Bob, who has altelor.notify,
        // gets it tagged [Silent], Carl gets none, and the duration shows as 1h.
        expect("as Mod tempban Steve 1h -s spam", "[kick Steve] Reason: spam",
                "[msg Bob] [Silent] Steve was banned by Mod: spam (1h)", "![msg Carl]");

        expect("as Mod banip Alex 1d", "[kick Alex] You are banned.", "[kick Ann] Appeal at https://example.com/appeal",
                "[msg Mod] 10.0.0.5 has been banned.",
                "[msg Carl] Alex (10.0.0.5) was IP banned by Mod: IP banned by an operator (1d)");
        expect("join Eve 10.0.0.5", "[refused Eve] Reason: IP banned by an operator",
                "[refused Eve] Appeal at https://example.com/appeal");
        expect("as Mod banip 10.0.0.5", "[msg Mod] 10.0.0.5 is already banned.");
        // For an IP with nobody online the notice shows the IP in both places, and the words after
        // -s, "proxy abuse", form the reason.
        expect("as Mod banip 10.0.0.9 -s proxy abuse",
                "[msg Bob] [Silent] 10.0.0.9 (10.0.0.9) was IP banned by Mod: proxy abuse (Permanent)", "![msg Carl]");
        expect("as Mod unbanip 10.0.0.5", "[msg Mod] 10.0.0.5 has been unbanned.");
        expect("as Mod unbanip 10.0.0.5", "[msg Mod] 10.0.0.5 is not banned.");
        expect("join Eve 10.0.0.5", "[joined Eve]");
    }

    @Test
    void mutesKicksWarningsAndLookups() throws Exception {
        start("-folia", List.of("perm Ann altelor.exempt.kick", "join Mod 10.0.0.1", "join Steve 10.0.0.3", "join Alex 10.0.0.5",
                "join Ann 10.0.0.5", "join Bob 10.0.0.4", "join Carl 10.0.0.6"));
        expect("as Mod mutelist", "[msg Mod] No active mutes.");
        expect("as Mod mute Alex -s spamming", "[msg Mod] Alex has been muted.",
                "[msg Bob] [Silent] Alex was muted by Mod: spamming (Permanent)", "![msg Carl]");
        expect("chat Alex hello", "[msg Alex] You are muted.", "[msg Alex] Reason: spamming", "[chat-cancelled Alex]");
        // /msg is blocked for a muted player, while /list passes on to the host, which reports it
        // unknown, so not every command is blocked.
        expect("as Alex msg Bob hi", "[msg Alex] You are muted.", "[command-cancelled Alex] msg Bob hi");
        expect("as Alex list", "[unknown] list", "![command-cancelled Alex]");
        expect("chat Bob hi", "[chat Bob] hi");
        expect("as Mod mute Alex", "[msg Mod] Alex is already muted.");
        expect("as Mod mutelist", "[msg Mod] Active mutes (1) - page 1/1", "[msg Mod] #1 Alex by Mod: spamming (Permanent)");
        expect("as Mod unmute Alex", "[msg Mod] Alex has been unmuted.");
        expect("as Mod unmute Alex", "[msg Mod] Alex is not muted.");
        expect("chat Alex hi", "[chat Alex] hi");
        expect("as Mod tempmute Alex bad", "[msg Mod] Invalid duration: bad");
        // With no reason tempmute uses "Temporarily muted by an operator", and without -s Carl
        // sees the public notice.
        expect("as Mod tempmute Alex 10m", "[msg Carl] Alex was muted by Mod: Temporarily muted by an operator (10m)");
        expect("chat Alex hi", "[chat-cancelled Alex]");

        expect("as Mod kick Ann", "[msg Mod] Ann cannot be punished.", "![kick Ann]");
        expect("as Mod kick Mod", "[msg Mod] You cannot punish yourself.");
        expect("kick Nobody", "[msg CONSOLE] Player Nobody not found.");
        // Without altelor.kick.silent the -s flag is dropped and the kick is public.
        List<String> out = expect("as Mod kick Carl -s rude", "[msg Mod] Carl has been kicked.",
                "[msg Bob] Carl was kicked by Mod: rude", "[kick Carl] Reason: rude");
        assertTrue(out.indexOf("[msg Mod] Carl has been kicked.") < out.indexOf("[kick Carl] You were kicked."));
        // Granting altelor.kick.silent at run time makes the next -s kick silent, seen by Bob
        // only; Alex has no notice node.
        expect("perm Mod altelor.kick.silent");
        expect("as Mod kick Steve -s spam", "[kick Steve] Reason: spam", "[msg Bob] [Silent] Steve was kicked by Mod: spam",
                "![msg Alex]");

        expect("as Mod warn Ann -s language", "[msg Ann] You were warned by Mod.", "[msg Ann] Active warnings: 1",
                "[msg Mod] Ann has been warned.", "[msg Bob] [Silent] Ann was warned by Mod: language", "![msg Alex]");
        expect("as Mod warn Ann", "[msg Alex] Ann was warned by Mod: Warned by an operator");
        expect("as Mod warn Ann", "[msg Ann] Active warnings: 3");
        // The shipped config kicks at 3 warnings: the kick is recorded.
        assertTrue(expect("as Mod history Ann", "[msg Mod] History of Ann - page 1/1").stream()
                .anyMatch(l -> l.matches("\\[msg Mod] #\\d+ KICK .* by AlteLor\\[Auto]: Reached 3 warnings")));
        // Removing warning #1 takes Ann's active count from 3 to 2, as check shows; an id with no
        // active warning is refused.
        expect("as Mod unwarn Ann 1", "[msg Mod] Warning #1 of Ann removed.");
        expect("as Mod unwarn Ann 99", "[msg Mod] No active warning #99.");
        expect("as Mod check Ann", "[msg Mod] Active warnings: 2");
        expect("as Mod history Bob", "[msg Mod] History of Bob - page 1/1", "[msg Mod] Bob has no history.");

        expect("as Mod alts Alex", "[msg Mod] Accounts sharing an IP with Alex:", "[msg Mod] - Ann (last seen",
                "![msg Mod] - Alex");
        expect("as Mod alts Bob", "[msg Mod] Bob has no known alts.");
        // Mod sees the accounts on Alex's IP but not the header naming that IP, which the console
        // does get.
        expect("as Mod dupeip Alex", "[msg Mod] - Alex (", "[msg Mod] - Ann (", "![msg Mod] Accounts on");
        expect("dupeip Alex", "[msg CONSOLE] Accounts on 10.0.0.5:");
    }

    @Test
    void adminTabAndProtectCord() throws Exception {
        start("-folia", List.of("join Mod 10.0.0.1", "join Steve 10.0.0.3", "join Bob 10.0.0.4"), "--plugins", "ProtectCord");
        assertTrue(host.logged("Hooked into ProtectCord."));
        // A partial name completes to online players, a trailing space after the target completes
        // durations, and the console completes subcommands.
        expect("tab Mod ban S", "[tab] Steve");
        expect("tab Mod tempban Steve ", "[tab] 1h,1d,7d,30d,perm");
        expect("tab console altelor re", "[tab] reload");

        // ProtectCord's real_address for Steve is 10.0.0.3.
        expect("as Mod banip Steve", "[kick Steve] You are banned.", "[msg Mod] 10.0.0.3 has been banned.", "![kick Bob]");

        expect("as Bob altelor info", "[msg Bob] You do not have permission.");
        expect("as Mod altelor info", "[msg Mod] [AlteLor] Version: 1.0.0", "[msg Mod]  Database: sqlite",
                "[msg Mod]  Bans:     1 active / 1 total");
        expect("as Mod altelor help", "[msg Mod] [AlteLor] Available subcommands:", "[msg Mod]  /altelor reload");
        // Changes the reload message on disk, so the reply proves messages.yml was read again.
        HostProcess.edit(serverDir.resolve("plugins/AlteLor/messages.yml"), "AlteLor reloaded.", "Reloaded from disk.");
        expect("as Mod altelor reload", "[msg Mod] Reloaded from disk.");
        // The import answers later, so there is no sync round trip: await waits for the start
        // line, then for the failure after it, because the cursor moves past each match.
        host.send("altelor import litebans");
        host.await("^\\[msg CONSOLE] Importing from litebans\\.\\.\\.");
        host.await("^\\[msg CONSOLE] \\[AlteLor] Import from LiteBans failed: SQLite file not found");
    }

    /**
     * The universal jar finds the Folia class: Folia mode, the update check, no Vault hook, the Folia
     * dispatcher (the Folia ban event that CancelBan cancels) and the Folia listeners, loaded by
     * name without a fallback.
     */
    @Test
    void universalJarInFoliaMode() throws Exception {
        HostProcess.plugin(serverDir, CancelBanPlugin.class);
        // An empty flavour copies the universal jar; Vault is offered to it but must not be
        // hooked.
        start("", List.of("join Mod 10.0.0.1", "join Steve 10.0.0.3", "join Alex 10.0.0.5", "join Carl 10.0.0.6"),
                "--plugins", "Vault");
        assertTrue(host.logged("Enabled successfully (Folia mode)."));
        expectUpdateNotice();
        List<String> boot = host.linesSince(0);
        assertTrue(boot.stream().noneMatch(l -> l.contains("Hooked into Vault") || l.contains("falling back")), String.join("\n", boot));
        expect("as Mod ban Steve cancelme", "[msg Mod] Steve is already banned.", "![kick Steve]");
        expect("as Mod ban Steve griefing", "[kick Steve] Reason: griefing", "[msg Carl] Steve was banned by Mod: griefing (Permanent)");
        expect("join Steve 10.0.0.3", "[refused Steve] You are banned.", "[refused Steve] Appeal at https://example.com/appeal");
        expect("as Mod mute Alex", "[msg Mod] Alex has been muted.");
        expect("chat Alex hi", "[msg Alex] You are muted.", "[chat-cancelled Alex]");
    }
}
