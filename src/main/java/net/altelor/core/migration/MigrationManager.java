/*
 * Copies every player and punishment record from one Database to another on a dedicated background
 * thread. runAsync submits a single migrate pass: it loads each record kind in full from source
 * and writes the records to target one by one. A record that fails to write is counted as an error
 * and skipped. Progress, completion and error callbacks run on the migrator thread, and the target
 * is disconnected when the run ends.
 */
package net.altelor.core.migration;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.altelor.core.database.Database;
import net.altelor.core.model.Ban;
import net.altelor.core.model.FluxPlayer;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Warning;

public class MigrationManager {

    private static final Logger LOG = Logger.getLogger("AlteLor");

    private final Database source;
    private final Database target;
    /**
     * The thread is a daemon, so an unfinished migration does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AlteLor-Migrator");
        t.setDaemon(true);
        return t;
    });

    public MigrationManager(Database source, Database target) {
        this.source = source;
        this.target = target;
    }

    /**
     * The executor is shut down after the first run, so each instance can migrate only once; a
     * later call's submit would be rejected.
     */
    public void runAsync(Consumer<String> progress, Consumer<MigrationResult> onComplete, Consumer<String> onError) {
        executor.submit(() -> {
            try {
                MigrationResult result = migrate(progress);
                onComplete.accept(result);
            } catch (Exception e) {
                // Only a failure that escapes migrate reaches here, such as an error while loading
                // a source list; the message may be null.
                LOG.severe("[AlteLor] Migration failed: " + e.getMessage());
                onError.accept(e.getMessage());
            } finally {
                // The target is disconnected whether the migration succeeds or fails, and the
                // source is left open.
                target.disconnect();
                executor.shutdown();
            }
        });
    }

    /**
     * Players are copied before bans, mutes, kicks and warnings. A failed record is only counted
     * and logged, so a run where every write fails still completes with errors equal to the record
     * total.
     */
    private MigrationResult migrate(Consumer<String> progress) throws Exception {
        MigrationResult result = new MigrationResult();

        // ── Players ──────────────────────────────────────────────────────────
        progress.accept("Migrating players...");
        // The whole table is loaded into memory before any write.
        List<FluxPlayer> players = source.getAllPlayers();
        for (FluxPlayer p : players) {
            try {
                target.savePlayer(p);
                result.addPlayers(1);
            } catch (Exception e) {
                result.addErrors(1);
                LOG.warning("[AlteLor] Player skip (" + p.getName() + "): " + e.getMessage());
            }
        }
        progress.accept("Players done: " + result.getPlayers());

        // ── Bans ─────────────────────────────────────────────────────────────
        progress.accept("Migrating bans...");
        List<Ban> bans = source.getAllBans();
        for (Ban ban : bans) {
            try {
                // The full ban record is written to the target.
                target.insertBanFull(ban);
                result.addBans(1);
            } catch (Exception e) {
                result.addErrors(1);
                LOG.warning("[AlteLor] Ban skip (id=" + ban.getId() + "): " + e.getMessage());
            }
        }
        progress.accept("Bans done: " + result.getBans());

        // ── Mutes ────────────────────────────────────────────────────────────
        progress.accept("Migrating mutes...");
        List<Mute> mutes = source.getAllMutes();
        for (Mute mute : mutes) {
            try {
                target.insertMuteFull(mute);
                result.addMutes(1);
            } catch (Exception e) {
                result.addErrors(1);
                LOG.warning("[AlteLor] Mute skip (id=" + mute.getId() + "): " + e.getMessage());
            }
        }
        progress.accept("Mutes done: " + result.getMutes());

        // ── Kicks ────────────────────────────────────────────────────────────
        progress.accept("Migrating kicks...");
        List<Kick> kicks = source.getAllKicks();
        for (Kick kick : kicks) {
            try {
                target.insertKickFull(kick);
                result.addKicks(1);
            } catch (Exception e) {
                result.addErrors(1);
                LOG.warning("[AlteLor] Kick skip (id=" + kick.getId() + "): " + e.getMessage());
            }
        }
        progress.accept("Kicks done: " + result.getKicks());

        // ── Warnings ─────────────────────────────────────────────────────────
        progress.accept("Migrating warnings...");
        List<Warning> warnings = source.getAllWarnings();
        for (Warning warning : warnings) {
            try {
                target.insertWarningFull(warning);
                result.addWarnings(1);
            } catch (Exception e) {
                result.addErrors(1);
                LOG.warning("[AlteLor] Warning skip (id=" + warning.getId() + "): " + e.getMessage());
            }
        }
        progress.accept("Warnings done: " + result.getWarnings());

        // The error count covers failures across all five record kinds.
        LOG.info("[AlteLor] Migration complete — players=" + result.getPlayers()
                + " bans=" + result.getBans()
                + " mutes=" + result.getMutes()
                + " kicks=" + result.getKicks()
                + " warnings=" + result.getWarnings()
                + " errors=" + result.getErrors());

        return result;
    }
}
