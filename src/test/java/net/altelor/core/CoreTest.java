/*
 * Exercises the core end to end: each test starts a fresh core in its own temporary folder, drives
 * the ban, mute, kick, warn, player and message managers, then checks the stored rows by reading
 * the database directly. start installs the static instance before every test, and stop shuts it
 * down and asserts it is gone, so no two tests share a core. Some tests insert rows straight
 * through getDatabase to reach states the managers would not create, such as an expired ban or a
 * mute with no player. setConfig edits config.yml as text and reloads, so a test can change
 * settings after startup.
 */
package net.altelor.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.altelor.core.api.EventDispatcher;
import net.altelor.core.model.Appeal;
import net.altelor.core.model.Ban;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Punishment;
import net.altelor.core.model.PunishmentType;
import net.altelor.core.model.Warning;

/** The core's jobs, through AlteLorCore.startup on a temporary folder with SQLite. */
class CoreTest {

    /**
     * Each test gets its own empty folder; config.yml, which setConfig later edits, exists there
     * only because startup writes it.
     */
    @TempDir Path dir;
    AlteLorCore core;
    /**
     * JUnit makes a new test instance per method, so these random UUIDs are new players in every
     * test.
     */
    final UUID steve = UUID.randomUUID();
    final UUID alex = UUID.randomUUID();

    @BeforeEach
    void start() throws Exception {
        // startup is static and sets the instance that getInstance returns, so core must be
        // fetched after it.
        AlteLorCore.startup(dir.toFile(), getClass().getClassLoader(), Logger.getLogger("AlteLor"));
        core = AlteLorCore.getInstance();
    }

    @AfterEach
    void stop() {
        // The assertion checks that shutdown clears the static instance, which the next test's
        // startup relies on.
        AlteLorCore.shutdown();
        assertNull(AlteLorCore.getInstance());
    }

    /**
     * Uses plain text replacement, so when from does not match the file exactly, nothing changes
     * and the test runs on the old value; reload then re-reads the file.
     */
    private void setConfig(String from, String to) throws Exception {
        Path cfg = dir.resolve("config.yml");
        Files.writeString(cfg, Files.readString(cfg).replace(from, to));
        core.reload();
    }

    @Test
    void bansPermanentTimedAndIpExpiredOnesDoNotCount() throws Exception {
        // Duration -1 makes the ban permanent; the returned ban carries the id the database gave
        // it, above zero.
        Ban perm = core.getBanManager().ban(steve, "Steve", "1.2.3.4", "grief", "Op", null, "S", -1, false, null);
        assertNotNull(perm);
        assertTrue(perm.getId() > 0);
        // A second ban while one is active returns null and stores nothing; the active ban keeps
        // the first id.
        assertNull(core.getBanManager().ban(steve, "Steve", "1.2.3.4", "again", "Op", null, "S", -1, false, null));
        assertEquals(perm.getId(), core.getBanManager().getActiveBan(steve).getId());
        // A ban tied to a player is not an IP ban.
        assertNull(core.getBanManager().getActiveIPBan("1.2.3.4"));

        // Alex's ban has no IP and lasts 60 000 ms; banIP with silent true succeeds once, and a
        // repeat on the same IP returns null, as player bans do.
        assertNotNull(core.getBanManager().ban(alex, "Alex", null, "spam", "Op", null, "S", 60_000, false, null));
        assertNotNull(core.getBanManager().banIP("5.6.7.8", "proxy", "Op", null, "S", -1, true));
        assertNull(core.getBanManager().banIP("5.6.7.8", "proxy", "Op", null, "S", -1, true));
        assertTrue(core.getBanManager().getActiveIPBan("5.6.7.8").isSilent());
        // Three active bans: Steve's permanent ban, Alex's timed ban and the IP ban on 5.6.7.8.
        assertEquals(3, core.getBanManager().countActiveBans());

        // An expired ban: created two hours ago for one hour.
        UUID old = UUID.randomUUID();
        core.getDatabase().insertBan(Ban.builder().uuid(old).playerName("Old").reason("r").operator("Op")
                .server("S").createdAt(System.currentTimeMillis() - 7_200_000).duration(3_600_000).build());
        // Created at now minus 7 200 000 with a duration of 3 600 000, it ended an hour ago, so it
        // is neither returned as active nor counted, and the count stays 3.
        assertNull(core.getBanManager().getActiveBan(old));
        assertEquals(3, core.getBanManager().countActiveBans());
        // Page 0 of getActiveBans lists the same three bans.
        assertEquals(3, core.getBanManager().getActiveBans(0).size());
    }

    @Test
    void unbanAndIpUnbanRecordTheRemoval() throws Exception {
        Ban ban = core.getBanManager().ban(steve, "Steve", "1.2.3.4", "grief", "Op", null, "S", -1, false, null);
        Ban ipBan = core.getBanManager().banIP("5.6.7.8", "proxy", "Op", null, "S", -1, false);
        UUID opId = UUID.randomUUID();
        // unban returns true only when it lifted an active ban; the second call finds none and
        // returns false, and unbanIP behaves the same way.
        assertTrue(core.getBanManager().unban(steve, "Admin", opId, null));
        assertFalse(core.getBanManager().unban(steve, "Admin", opId, null));
        assertTrue(core.getBanManager().unbanIP("5.6.7.8", "Admin", null));
        assertFalse(core.getBanManager().unbanIP("5.6.7.8", "Admin", null));
        assertNull(core.getBanManager().getActiveBan(steve));
        assertEquals(0, core.getBanManager().countActiveBans());
        // The lifted row stays in the database with the remover's name, their UUID and a removal
        // time.
        Ban removed = core.getDatabase().getBanById(ban.getId());
        assertEquals("Admin", removed.getRemovedBy());
        assertEquals(opId, removed.getRemovedByUUID());
        assertTrue(removed.getRemovedAt() > 0);
        assertTrue(core.getDatabase().getBanById(ipBan.getId()).getRemovedAt() > 0);
    }

    @Test
    void muteIpMuteAndUnmute() throws Exception {
        // A 600 000 ms mute, whose expiresAt must therefore lie after the current time.
        Mute mute = core.getMuteManager().mute(steve, "Steve", "1.2.3.4", "caps", "Op", null, "S", 600_000, false, null);
        assertNotNull(mute);
        // While a mute is active, another is refused, even a permanent one.
        assertNull(core.getMuteManager().mute(steve, "Steve", "1.2.3.4", "caps", "Op", null, "S", -1, false, null));
        assertEquals(mute.getId(), core.getMuteManager().getActiveMute(steve).getId());
        assertTrue(mute.getExpiresAt() > System.currentTimeMillis());
        // An IP mute is a mute stored without a player (as imports bring them).
        core.getDatabase().insertMute(Mute.builder().ip("9.9.9.9").reason("bots").operator("Op").server("S").build());
        assertNotNull(core.getMuteManager().getActiveIPMute("9.9.9.9"));
        // Two active mutes: Steve's and the IP-only one.
        assertEquals(2, core.getMuteManager().countActiveMutes());

        assertTrue(core.getMuteManager().unmute(steve, "Admin", null, null));
        assertFalse(core.getMuteManager().unmute(steve, "Admin", null, null));
        assertTrue(core.getMuteManager().unmuteIP("9.9.9.9", "Admin", null, "cleared"));
        assertNull(core.getMuteManager().getActiveIPMute("9.9.9.9"));
        // With both lifted, page 0 of active mutes is empty.
        assertTrue(core.getMuteManager().getActiveMutes(0).isEmpty());
    }

    @Test
    void kickIsStoredAndListed() throws Exception {
        // kick takes no duration; the stored kick reports -1.
        Kick kick = core.getKickManager().kick(steve, "Steve", "1.2.3.4", "afk", "Op", null, "S", false, null);
        assertNotNull(kick);
        // The kick must be stored, not only sent, since countKicks reads the database.
        assertEquals(1, core.getDatabase().countKicks());
        assertEquals(kick.getId(), core.getDatabase().getKicks(0, 10).get(0).getId());
        assertEquals(-1, kick.getDuration());
    }

    @Test
    void warnRunsEachAutoPunishActionOnItsExactCount() throws Exception {
        // The shipped config: 3 warnings kick, 5 mute for 1d, 7 ban for 7d.
        for (int i = 1; i <= 7; i++) {
            // Warnings 1 to 7 are given one at a time, with checks after each. The kick count
            // stays at 1 from warning 3 to 7, so the kick fires only on its exact count and is not
            // repeated. The mute and ban must appear on warnings 5 and 7 and then remain in place.
            assertNotNull(core.getWarnManager().warn(steve, "Steve", "1.2.3.4", "w" + i, "Op", null, "S", -1, false));
            int kicks = core.getDatabase().countKicks();
            assertEquals(i >= 3 ? 1 : 0, kicks, "kicks after warning " + i);
            assertEquals(i >= 5, core.getMuteManager().getActiveMute(steve) != null, "muted after warning " + i);
            assertEquals(i >= 7, core.getBanManager().getActiveBan(steve) != null, "banned after warning " + i);
        }
        // The automatic ban's reason names the count, with operator AlteLor[Auto] and template
        // auto-warn.
        Ban ban = core.getBanManager().getActiveBan(steve);
        assertEquals("Reached 7 warnings", ban.getReason());
        assertEquals("AlteLor[Auto]", ban.getOperator());
        assertEquals("auto-warn", ban.getTemplate());
        // 7 × 24 × 3 600 000 = 604 800 000 ms for the ban; the mute's one day is 86 400 000 ms.
        assertEquals(7L * 24 * 3_600_000, ban.getDuration());
        assertEquals(24L * 3_600_000, core.getMuteManager().getActiveMute(steve).getDuration());
    }

    @Test
    void unwarnRemovesOnlyAnActiveWarning() throws Exception {
        // A warning with a null IP is accepted.
        Warning w = core.getWarnManager().warn(steve, "Steve", null, "spam", "Op", null, "S", -1, false);
        assertEquals(1, core.getWarnManager().countActiveWarnings(steve));
        // removeWarning takes the warning's id and returns true once the warning is lifted; the
        // active count then drops to 0.
        assertTrue(core.getWarnManager().removeWarning(w.getId(), "Admin", null));
        assertEquals(0, core.getWarnManager().countActiveWarnings(steve));
        // An id that matches no warning returns false rather than throwing.
        assertFalse(core.getWarnManager().removeWarning(9999, "Admin", null));
    }

    @Test
    void historyCombinesEveryTypeNewestFirstAndPages() throws Exception {
        // Steve's four entries, one of each type, are created 4, 3, 2 and 1 seconds before t, so
        // newest first they run warn, kick, mute, ban.
        long t = System.currentTimeMillis();
        core.getDatabase().insertBan(Ban.builder().uuid(steve).playerName("Steve").reason("b").operator("Op").server("S").createdAt(t - 4000).build());
        core.getDatabase().insertMute(Mute.builder().uuid(steve).playerName("Steve").reason("m").operator("Op").server("S").createdAt(t - 3000).build());
        core.getDatabase().insertKick(Kick.builder().uuid(steve).playerName("Steve").reason("k").operator("Op").server("S").createdAt(t - 2000).build());
        core.getDatabase().insertWarning(Warning.builder().uuid(steve).playerName("Steve").reason("w").operator("Op").server("S").createdAt(t - 1000).build());
        // Alex's kick must not count toward Steve's history of 4.
        core.getKickManager().kick(alex, "Alex", null, "other", "Op", null, "S", false, null);
        // With page-size 3, four entries span two pages: page 0 holds the three newest and page 1
        // holds the ban.
        setConfig("page-size: 10", "page-size: 3");

        assertEquals(4, core.getPlayerManager().countHistory(steve));
        List<Punishment> first = core.getPlayerManager().getHistory(steve, 0);
        assertEquals(List.of(PunishmentType.WARN, PunishmentType.KICK, PunishmentType.MUTE),
                first.stream().map(Punishment::getType).toList());
        List<Punishment> second = core.getPlayerManager().getHistory(steve, 1);
        assertEquals(1, second.size());
        assertEquals(PunishmentType.BAN, second.get(0).getType());
    }

    @Test
    void playersByNameAltsByIpAndFirstSeenKept() throws Exception {
        // savePlayer updates the row for a UUID that is already known instead of adding another.
        core.getPlayerManager().savePlayer(steve, "Steve", "1.2.3.4");
        long firstSeen = core.getDatabase().getPlayer(steve).getFirstSeen();
        // The 5 ms sleep makes the second save's lastSeen later than the first save's firstSeen.
        Thread.sleep(5);
        core.getPlayerManager().savePlayer(steve, "Steve2", "1.2.3.4");
        core.getPlayerManager().savePlayer(alex, "Alex", "1.2.3.4");
        core.getPlayerManager().savePlayer(UUID.randomUUID(), "Other", "8.8.8.8");

        // firstSeen survives the second save; lastSeen and the name change.
        assertEquals(firstSeen, core.getDatabase().getPlayer(steve).getFirstSeen());
        assertTrue(core.getDatabase().getPlayer(steve).getLastSeen() > firstSeen);
        // Name lookup ignores case and finds the player under the new name.
        assertEquals(steve, core.getPlayerManager().getPlayerByName("steve2").getUUID());
        assertNull(core.getPlayerManager().getPlayerByName("Nobody"));
        assertEquals(2, core.getPlayerManager().getAlts("1.2.3.4").size());
    }

    @Test
    void appealIsStoredAndReadBack() throws Exception {
        Ban ban = core.getBanManager().ban(steve, "Steve", null, "grief", "Op", null, "S", -1, false, null);
        // insertAppeal returns the new id, which the token lookup must return too.
        int id = core.getDatabase().insertAppeal(Appeal.builder().punishmentType(PunishmentType.BAN)
                .punishmentId(ban.getId()).playerUUID(steve).playerName("Steve").reason("sorry")
                .token("tok123").status(Appeal.Status.PENDING).createdAt(System.currentTimeMillis()).build());
        Appeal read = core.getDatabase().getAppealByToken("tok123");
        assertEquals(id, read.getId());
        assertEquals(PunishmentType.BAN, read.getPunishmentType());
        assertEquals(Appeal.Status.PENDING, read.getStatus());
        // A PENDING appeal counts as open; the match needs player, punishment type and punishment
        // id together.
        assertTrue(core.getDatabase().hasOpenAppeal(steve, PunishmentType.BAN, ban.getId()));
        // The ban's appeal is none of a mute that has the same id.
        assertFalse(core.getDatabase().hasOpenAppeal(steve, PunishmentType.MUTE, ban.getId()));
        // Once the status is DENIED, the same query returns false.
        core.getDatabase().updateAppealStatus(id, Appeal.Status.DENIED, "Admin", null, "no", System.currentTimeMillis());
        assertFalse(core.getDatabase().hasOpenAppeal(steve, PunishmentType.BAN, ban.getId()));
    }

    @Test
    void reloadPicksUpEditedMessagesAndPlaceholdersAreFilled() throws Exception {
        // get returns the raw text with colour codes and placeholders; format fills {player} from
        // name and value pairs.
        assertEquals("&a{player} has been banned.", core.getMessageManager().get("ban.banned"));
        assertEquals("&aSteve has been banned.", core.getMessageManager().format("ban.banned", "player", "Steve"));
        Ban ban = core.getBanManager().ban(steve, "Steve", null, "grief", "Op", null, "S", -1, false, null);
        // formatPunishment takes its values from the ban: its reason and, for duration -1, the
        // expiry text Never.
        String kick = core.getMessageManager().formatPunishment("ban.kick-message", ban);
        assertTrue(kick.contains("Reason: &fgrief"), kick);
        assertTrue(kick.contains("Expires: &fNever"), kick);
        // {appeal-url} stays in the text unfilled under this configuration.
        assertTrue(kick.contains("{appeal-url}"), kick);
        // A missing key comes back as the key itself.
        assertEquals("no.such.key", core.getMessageManager().get("no.such.key"));

        Path messages = dir.resolve("messages.yml");
        // The edit must show after reload, so reload re-reads messages.yml instead of keeping the
        // text loaded at startup.
        Files.writeString(messages, Files.readString(messages)
                .replace("\"&a{player} has been banned.\"", "\"&aGone: {player}\""));
        core.reload();
        assertEquals("&aGone: Steve", core.getMessageManager().format("ban.banned", "player", "Steve"));
    }

    @Test
    void warnReachesTheWebhookReceiver() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system pick a free port, which getAddress reads back for the webhook
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hook", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 sends no response body, and close ends the exchange.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        try {
            // The shipped config has an empty webhook url; pointing it at this server makes
            // warnings post to /hook.
            setConfig("url: \"\"", "url: \"http://127.0.0.1:" + server.getAddress().getPort() + "/hook\"");
            core.getWarnManager().warn(steve, "Steve", null, "say \"hi\"", "Op", null, "S", -1, false);
            // poll waits up to 10 seconds and returns null if no request came, which the next
            // assertion reports.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull(body, "no webhook request");
            assertTrue(body.contains("\"event\":\"WARN\""), body);
            // The quotes in the reason must reach the JSON body escaped with a backslash.
            assertTrue(body.contains("\"reason\":\"say \\\"hi\\\"\""), body);
            assertTrue(body.contains("\"uuid\":\"" + steve + "\""), body);
        } finally {
            // Runs in finally so the server stops even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    void cancelledEventsStoreNothing() throws Exception {
        // Every fire method returns true, which the managers treat as cancelled, so each call
        // below must return null.
        core.setEventDispatcher(new EventDispatcher() {
            public boolean fireBan(Ban ban) { return true; }
            public void fireUnban(Ban ban) {}
            public boolean fireMute(Mute mute) { return true; }
            public void fireUnmute(Mute mute) {}
            public boolean fireKick(Kick kick) { return true; }
            public boolean fireWarn(Warning warning) { return true; }
        });
        assertNull(core.getBanManager().ban(steve, "Steve", null, "r", "Op", null, "S", -1, false, null));
        assertNull(core.getBanManager().banIP("1.1.1.1", "r", "Op", null, "S", -1, false));
        assertNull(core.getMuteManager().mute(steve, "Steve", null, "r", "Op", null, "S", -1, false, null));
        assertNull(core.getKickManager().kick(steve, "Steve", null, "r", "Op", null, "S", false, null));
        assertNull(core.getWarnManager().warn(steve, "Steve", null, "r", "Op", null, "S", -1, false));
        // Nothing was stored: Steve has no history and the ban total, IP ban included, is 0.
        assertEquals(0, core.getPlayerManager().countHistory(steve));
        assertEquals(0, core.getDatabase().countTotalBans());
    }

    @Test
    void failedStartupLeavesNoCoreAndShutdownIsSafe() throws Exception {
        // The core from start is shut down first so the failed startup begins with no instance.
        AlteLorCore.shutdown();
        File bad = dir.resolve("bad").toFile();
        bad.mkdirs();
        // A database type of oracle makes startup throw an exception whose message names the type.
        Files.writeString(bad.toPath().resolve("config.yml"), "database:\n  type: oracle\n");
        Exception e = assertThrows(Exception.class,
                () -> AlteLorCore.startup(bad, getClass().getClassLoader(), Logger.getLogger("AlteLor")));
        assertTrue(e.getMessage().contains("oracle"));
        // A failed startup leaves getInstance null, and shutdown with no instance does not throw;
        // stop calls it once more afterwards.
        assertNull(AlteLorCore.getInstance());
        AlteLorCore.shutdown();
    }
}
