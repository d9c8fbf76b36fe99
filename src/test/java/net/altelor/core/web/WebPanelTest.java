/*
 * Boots the core with the web panel switched on, bound to a port the OS picks and paging kicks two
 * at a time, then fetches /kicks pages over plain HTTP. get reads the real port from the running
 * web server on every call. One test checks the count, HTML escaping and the page links over five
 * kicks. The other checks the empty page and that shutdown closes the listener.
 */
package net.altelor.core.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.altelor.core.AlteLorCore;

/** The kick list page over HTTP, with the panel on a free port and 2 entries per page. */
class WebPanelTest {

    @TempDir Path dir;
    AlteLorCore core;

    @BeforeEach
    void start() throws Exception {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // The replacements need the exact shipped text; if one is not found, the panel keeps
            // that default.
            Files.writeString(dir.resolve("config.yml"), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("enabled: false", "enabled: true").replace("port: 8080", "port: 0")
                    .replace("entries-per-page: 20", "entries-per-page: 2"));
        }
        AlteLorCore.startup(dir.toFile(), getClass().getClassLoader(), Logger.getLogger("AlteLor"));
        core = AlteLorCore.getInstance();
    }

    @AfterEach
    void stop() {
        AlteLorCore.shutdown();
    }

    private String get(String path) throws IOException {
        int port = core.getWebServer().getListeningPort();
        try (InputStream in = URI.create("http://127.0.0.1:" + port + path).toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void kicksAreListedEscapedAndPaged() throws Exception {
        for (int i = 1; i <= 4; i++) {
            core.getKickManager().kick(UUID.randomUUID(), "P" + i, null, "afk " + i, "Op", null, "S", false, null);
        }
        core.getKickManager().kick(UUID.randomUUID(), "Eve", null, "<b>loud</b> & rude", "Op", null, "S", false, null);

        // Five kicks at two per page give three pages, so these three fetches cover every entry.
        String all = get("/kicks") + get("/kicks?page=2") + get("/kicks?page=3");
        assertTrue(all.contains("5 kicks"), all);
        assertTrue(all.contains("&lt;b&gt;loud&lt;/b&gt; &amp; rude"), all);
        assertFalse(all.contains("<b>loud"), all);
        for (int i = 1; i <= 4; i++) assertTrue(all.contains("afk " + i), all);

        String first = get("/kicks");
        assertTrue(first.contains("Page 1 of 3"), first);
        assertTrue(first.contains("href=\"?page=2\""), first);
        assertFalse(first.contains("Previous"), first);

        // An out-of-range page is clamped to the last one, so its HTML equals page 3.
        String last = get("/kicks?page=99");
        assertEquals(get("/kicks?page=3"), last);
        assertTrue(last.contains("Page 3 of 3"), last);
        assertTrue(last.contains("href=\"?page=2\">Previous"), last);
        assertFalse(last.contains("Next"), last);
    }

    @Test
    void emptyListThenStoppedAtShutdown() throws Exception {
        // A non-numeric page falls back to page 1; with no kicks the panel still reports one page
        // and renders no table.
        String page = get("/kicks?page=x");
        assertTrue(page.contains("0 kicks") && page.contains("No kicks.") && page.contains("Page 1 of 1"), page);
        assertFalse(page.contains("<table>"), page);

        // Read before shutdown, while the web server still runs; stop then calls shutdown a second
        // time.
        int port = core.getWebServer().getListeningPort();
        AlteLorCore.shutdown();
        // A refused connection raises ConnectException, which is an IOException, showing the port
        // is no longer served.
        assertThrows(IOException.class,
                () -> URI.create("http://127.0.0.1:" + port + "/kicks").toURL().openStream());
    }
}
