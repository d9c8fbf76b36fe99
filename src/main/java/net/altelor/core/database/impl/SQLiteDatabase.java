/*
 * Builds the Hikari configuration for a local SQLite file and supplies the SQLite spellings of the
 * SQL fragments that AbstractDatabase asks its subclasses for; the pool opens the file through an
 * IsolatedDriverDataSource with foreign keys, WAL journaling and NORMAL sync set as driver
 * properties.
 */
package net.altelor.core.database.impl;

import java.io.File;
import java.util.Properties;

import net.altelor.core.database.AbstractDatabase;
import net.altelor.core.database.IsolatedDriverDataSource;
import net.altelor.lib.hikari.HikariConfig;

public class SQLiteDatabase extends AbstractDatabase {

    private final File file;

    public SQLiteDatabase(File file) {
        this.file = file;
    }

    /**
     * Any failure to load or build the isolated driver is rethrown unchecked, so pool setup fails
     * at once instead of returning a config without a data source.
     */
    @Override
    protected HikariConfig buildHikariConfig() {
        HikariConfig cfg = new HikariConfig();
        Properties driverProps = new Properties();
        driverProps.setProperty("foreign_keys", "true");
        driverProps.setProperty("journal_mode", "WAL");
        driverProps.setProperty("synchronous", "NORMAL");

        try {
            cfg.setDataSource(new IsolatedDriverDataSource(
                    "org.sqlite.JDBC",
                    "jdbc:sqlite:" + file.getAbsolutePath(),
                    driverProps));
        } catch (Exception e) {
            throw new RuntimeException("Failed to load isolated SQLite driver", e);
        }

        cfg.setMaximumPoolSize(1); // SQLite no soporta multi-escritura concurrente
        // One idle connection is kept open, so the pool always holds its only connection.
        cfg.setMinimumIdle(1);
        return cfg;
    }

    @Override
    protected String autoIncrement() {
        // SQLite needs no keyword here, so an empty fragment is returned.
        return "";
    }

    @Override
    protected String insertOrIgnoreInto() {
        return "INSERT OR IGNORE INTO";
    }

    @Override
    protected String onDuplicateKeyUpdate(String assignments) {
        // Rewrites MySQL-style VALUES(col) references to SQLite's excluded.col, so "name =
        // VALUES(name)" becomes "name = excluded.name"; the pattern stops at the first closing
        // parenthesis.
        String converted = assignments.replaceAll("VALUES\\(([^)]+)\\)", "excluded.$1");
        // The conflict target is fixed to the uuid column, so this upsert fits only tables with a
        // unique uuid.
        return "ON CONFLICT(uuid) DO UPDATE SET " + converted;
    }
}
