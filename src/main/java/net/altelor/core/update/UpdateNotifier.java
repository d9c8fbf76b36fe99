package net.altelor.core.update;

/**
 * Holds the latest known release version for update checks.
 */
public final class UpdateNotifier {

    private UpdateNotifier() {}

    /**
     * Stays null until setLatest is called. It is volatile so a value written by an async task is
     * visible to readers.
     */
    private static volatile String latestVersion = null;

    /**
     * Records the latest available release version.
     * Thread-safe — can be called from async tasks.
     */
    public static void setLatest(String version) {
        latestVersion = version;
    }

    /**
     * Returns the latest available version string if it differs from
     * {@code currentVersion}, or {@code null} if up to date / unknown.
     */
    public static String getUpdateVersion(String currentVersion) {
        String latest = latestVersion;
        if (latest == null) return null;
        // Any case-insensitive difference counts as an update, even an older version. A null
        // currentVersion also returns latest.
        if (latest.equalsIgnoreCase(currentVersion)) return null;
        return latest;
    }
}
