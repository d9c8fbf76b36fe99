/*
 * Serves a fixed two-entry version list from an in-process HTTP server and runs UpdateChecker
 * against it. start boots the core in a temporary folder, rewrites the default versions URL in its
 * config.yml to the local server and reloads; stop closes both. Each check runs after
 * UpdateNotifier's stored latest version is cleared. Results arrive asynchronously, so they are
 * read from the newer queue or by polling the notifier, always with timeouts.
 */
package net.altelor.core.update;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.altelor.core.AlteLorCore;

/** The update check against a local stand-in for the versions API. */
class UpdateCheckerTest {

    static final String DEFAULT_URL = "https://api.modrinth.com/v2/project/altelor/version";

    @TempDir Path dir;
    HttpServer server;
    /**
     * Collects the versions passed to the callback; add throws IllegalStateException if more than
     * 4 arrive.
     */
    final BlockingQueue<String> newer = new ArrayBlockingQueue<>(4);

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the OS choose a free port, which start reads back; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/versions", ex -> {
            // The first test expects 1.2.0, the higher of the two entries, which is also listed
            // first.
            byte[] body = "[{\"id\":\"a\",\"version_number\":\"1.2.0\"},{\"version_number\":\"1.1.0\"}]"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        AlteLorCore.startup(dir.toFile(), getClass().getClassLoader(), Logger.getLogger("AlteLor"));
        // Runs after startup because pointAt edits the config.yml that startup left in the data
        // folder.
        pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/versions");
    }

    @AfterEach
    void stop() {
        server.stop(0);
        AlteLorCore.shutdown();
    }

    private void pointAt(String url) throws Exception {
        Path cfg = dir.resolve("config.yml");
        // If the file lacks the exact default URL, replace changes nothing and the check keeps its
        // default target.
        Files.writeString(cfg, Files.readString(cfg).replace(DEFAULT_URL, url));
        AlteLorCore.getInstance().reload();
    }

    @Test
    void newerVersionReachesCallbackAndNotifierSameVersionDoesNot() throws Exception {
        UpdateNotifier.setLatest(null);
        UpdateChecker.check("1.0.0", newer::add);
        assertEquals("1.2.0", newer.poll(10, TimeUnit.SECONDS));
        assertEquals("1.2.0", UpdateNotifier.getUpdateVersion("1.0.0"));

        UpdateNotifier.setLatest(null);
        UpdateChecker.check("1.2.0", newer::add);
        // The callback is not called for an equal version, so the test detects completion through
        // the notifier instead: up to 100 polls of 100 ms, 10 s in all, until a latest version is
        // stored.
        for (int i = 0; i < 100 && UpdateNotifier.getUpdateVersion("") == null; i++) Thread.sleep(100);
        assertEquals("1.2.0", UpdateNotifier.getUpdateVersion(""));
        assertNull(newer.poll(300, TimeUnit.MILLISECONDS));
        assertNull(UpdateNotifier.getUpdateVersion("1.2.0"));
    }

    @Test
    void unreachableServerIsOnlyLogged() throws Exception {
        BlockingQueue<String> logged = new ArrayBlockingQueue<>(16);
        Handler handler = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        Logger.getLogger("AlteLor").addHandler(handler);
        try {
            int port = server.getAddress().getPort();
            // Stopped before pointAt so the configured port refuses the connection and the check
            // must take its failure path.
            server.stop(0);
            pointAt("http://127.0.0.1:" + port + "/versions");
            UpdateNotifier.setLatest(null);
            UpdateChecker.check("1.0.0", newer::add);
            String msg = logged.poll(10, TimeUnit.SECONDS);
            assertNotNull(msg, "nothing logged");
            assertTrue(msg.contains("Update check failed"), msg);
            assertTrue(newer.isEmpty());
            assertNull(UpdateNotifier.getUpdateVersion("1.0.0"));
        } finally {
            Logger.getLogger("AlteLor").removeHandler(handler);
        }
    }
}
