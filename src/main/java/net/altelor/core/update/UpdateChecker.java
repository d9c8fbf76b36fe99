package net.altelor.core.update;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.altelor.core.AlteLorCore;

/**
 * Asks Modrinth for the latest release, away from the caller's thread. The URL is the
 * "update-check-url" setting; the answer is a JSON array of versions, newest first.
 */
public final class UpdateChecker {

    private static final Logger LOG = Logger.getLogger("AlteLor");
    private static final String DEFAULT_URL = "https://api.modrinth.com/v2/project/altelor/version";
    /** The first version_number in the answer is the newest one's. */
    private static final Pattern VERSION_NUMBER = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");

    private UpdateChecker() {}

    /**
     * Records the latest release with UpdateNotifier.setLatest and passes it to onNewerVersion
     * when it differs from currentVersion. Failures are only logged.
     */
    public static void check(String currentVersion, Consumer<String> onNewerVersion) {
        String url = AlteLorCore.getInstance().getConfigManager().getString("update-check-url", DEFAULT_URL);
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(10))
                        .header("User-Agent", "AlteLor/" + currentVersion)
                        .build();
                HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
                Matcher m = VERSION_NUMBER.matcher(response.body());
                if (response.statusCode() != 200 || !m.find()) {
                    throw new IOException("unexpected answer, HTTP " + response.statusCode());
                }
                String latest = m.group(1);
                UpdateNotifier.setLatest(latest);
                if (!latest.equalsIgnoreCase(currentVersion)) onNewerVersion.accept(latest);
            } catch (Exception e) {
                LOG.warning("[AlteLor] Update check failed: " + e);
            }
        });
    }
}
