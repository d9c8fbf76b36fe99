/*
 * Base for importers that read punishment data from another plugin's SQLite, MySQL or PostgreSQL
 * database: runImport opens one connection from settings under importers.<configKey()>., runs the
 * subclass's doImport on it and closes it afterwards. The ResultSet helpers let subclasses read
 * columns without handling SQLException, falling back to defaults.
 */
package net.altelor.core.importer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import net.altelor.core.AlteLorCore;
import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.Database;
import net.altelor.core.database.IsolatedDriverDataSource;

/**
 * Base para importadores JDBC (SQLite, MySQL, PostgreSQL).
 * Subclases definen {@link #configKey()} y {@link #doImport()}.
 */
public abstract class AbstractJdbcImporter implements PunishmentImporter {

    protected final Logger log = Logger.getLogger("AlteLor-Importer");
    /**
     * Set by openConnection and used by doImport; it is only valid while runImport is running.
     */
    protected Connection connection;

    /** Clave bajo "importers." en la configuración. */
    protected abstract String configKey();

    @Override
    public ImportResult runImport() throws Exception {
        // The connection must exist before doImport runs; the finally block closes it even when
        // the import throws.
        openConnection();
        try {
            return doImport();
        } finally {
            closeConnection();
        }
    }

    protected abstract ImportResult doImport() throws Exception;

    protected Database db() {
        return AlteLorCore.getInstance().getDatabase();
    }

    // ── Conexión ──────────────────────────────────────────────────────────────

    private void openConnection() throws Exception {
        ConfigManager cfg = AlteLorCore.getInstance().getConfigManager();
        // For a configKey of "x" this reads keys such as importers.x.type and importers.x.host.
        String prefix = "importers." + configKey() + ".";
        String type   = cfg.getString(prefix + "type", "sqlite");

        // The type defaults to sqlite; any value other than sqlite or postgresql is treated as
        // MySQL.
        if ("sqlite".equalsIgnoreCase(type)) {
            // With no file setting, the path defaults to plugins/<source name>/storage.db.
            String path = cfg.getString(prefix + "file", "plugins/" + getSourceName() + "/storage.db");
            File dbFile = new File(path);
            // The file is checked first so that a missing file fails with its full path in the
            // message.
            if (!dbFile.exists()) throw new Exception("SQLite file not found: " + dbFile.getAbsolutePath());
            connection = new IsolatedDriverDataSource(
                    "org.sqlite.JDBC", "jdbc:sqlite:" + dbFile.getAbsolutePath(), new Properties()).getConnection();
        } else {
            String host = cfg.getString(prefix + "host",     "localhost");
            int    port = cfg.getInt   (prefix + "port",     3306);
            String db   = cfg.getString(prefix + "database", "litebans");
            String user = cfg.getString(prefix + "username", "root");
            String pass = cfg.getString(prefix + "password", "");

            String url;
            if ("postgresql".equalsIgnoreCase(type)) {
                // Loading the driver class by name lets it register with DriverManager before
                // getConnection is called.
                Class.forName("net.altelor.lib.postgresql.Driver");
                url = "jdbc:postgresql://" + host + ":" + port + "/" + db;
            } else {
                Class.forName("net.altelor.lib.mysql.cj.jdbc.Driver");
                url = "jdbc:mysql://" + host + ":" + port + "/" + db
                    + "?useSSL=false&allowPublicKeyRetrieval=true&serverTimezone=UTC";
            }

            Properties props = new Properties();
            props.setProperty("user", user);
            props.setProperty("password", pass);
            connection = DriverManager.getConnection(url, props);
        }
        log.info("[AlteLor-Import] Connected to " + getSourceName() + " database.");
    }

    /**
     * Errors on close are ignored so they cannot hide the import's own result or exception.
     */
    private void closeConnection() {
        if (connection != null) {
            try { connection.close(); } catch (SQLException ignored) {}
        }
    }

    // ── Utilidades para subclases ──────────────────────────────────────────────

    protected long getLong(ResultSet rs, String col, long defaultValue) {
        try {
            long v = rs.getLong(col);
            // getLong returns 0 for SQL NULL, so wasNull is needed to tell NULL apart from a real
            // 0 and return the default instead.
            return rs.wasNull() ? defaultValue : v;
        } catch (SQLException e) {
            return defaultValue;
        }
    }

    protected String getString(ResultSet rs, String col) {
        try {
            String s = rs.getString(col);
            // SQL NULL and read errors, such as a missing column, both become an empty string.
            return s == null ? "" : s;
        } catch (SQLException e) {
            return "";
        }
    }

    protected boolean getBoolean(ResultSet rs, String col) {
        try {
            // A NULL column reads as false, the same as a read error.
            return rs.getBoolean(col);
        } catch (SQLException e) {
            return false;
        }
    }

    protected int getInt(ResultSet rs, String col, int def) {
        try {
            int v = rs.getInt(col);
            // As with getLong, a NULL column gives def rather than 0.
            return rs.wasNull() ? def : v;
        } catch (SQLException e) {
            return def;
        }
    }
}
