package net.altelor.core.database.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.AbstractDatabase;
import net.altelor.core.database.IsolatedDriverDataSource;
import net.altelor.core.model.Ban;
import net.altelor.core.model.Kick;
import net.altelor.core.model.Mute;
import net.altelor.core.model.Warning;
import net.altelor.lib.hikari.HikariConfig;

/**
 * PostgreSQL, reached with the relocated PostgreSQL driver. Flags are SMALLINT because the
 * shared SQL declares them with DEFAULT 0 and compares them with "= 1".
 */
public class PostgreSQLDatabase extends AbstractDatabase {

    private final ConfigManager config;

    public PostgreSQLDatabase(ConfigManager config) {
        this.config = config;
    }

    @Override
    protected HikariConfig buildHikariConfig() {
        HikariConfig cfg = new HikariConfig();
        Properties driverProps = new Properties();
        driverProps.setProperty("user", config.getString("database.username", "postgres"));
        driverProps.setProperty("password", config.getString("database.password", ""));
        String url = "jdbc:postgresql://" + config.getString("database.host", "localhost")
                + ":" + config.getInt("database.port", 5432)
                + "/" + config.getString("database.database", "altelor");

        try {
            cfg.setDataSource(new IsolatedDriverDataSource(
                    "net.altelor.lib.postgresql.Driver", url, driverProps));
        } catch (Exception e) {
            throw new RuntimeException("Failed to load isolated PostgreSQL driver", e);
        }

        cfg.setMaximumPoolSize(10);
        cfg.setMinimumIdle(2);
        return cfg;
    }

    @Override
    protected String autoIncrement() {
        return "GENERATED ALWAYS AS IDENTITY";
    }

    @Override
    protected String boolType() {
        return "SMALLINT";
    }

    @Override
    protected String insertOrIgnoreInto() {
        return "INSERT INTO";
    }

    @Override
    protected String insertOrIgnoreSuffix() {
        return " ON CONFLICT DO NOTHING";
    }

    @Override
    protected String identityOverride() {
        // Lets the explicit ids of an import or migration into the identity column.
        return "OVERRIDING SYSTEM VALUE ";
    }

    @Override
    protected String onDuplicateKeyUpdate(String assignments) {
        // "name=VALUES(name)" becomes "name=EXCLUDED.name".
        String converted = assignments.replaceAll("VALUES\\(([^)]+)\\)", "EXCLUDED.$1");
        return "ON CONFLICT (uuid) DO UPDATE SET " + converted;
    }

    // An identity sequence does not move for explicit ids, so after each such insert it is set
    // to the table's highest id and the next ordinary insert gets a fresh one.

    @Override public void insertBanFull(Ban ban) throws Exception {
        super.insertBanFull(ban);
        resetIdentity("altelor_bans");
    }

    @Override public void insertMuteFull(Mute mute) throws Exception {
        super.insertMuteFull(mute);
        resetIdentity("altelor_mutes");
    }

    @Override public void insertKickFull(Kick kick) throws Exception {
        super.insertKickFull(kick);
        resetIdentity("altelor_kicks");
    }

    @Override public void insertWarningFull(Warning warning) throws Exception {
        super.insertWarningFull(warning);
        resetIdentity("altelor_warnings");
    }

    private void resetIdentity(String table) throws SQLException {
        try (Connection con = getConnection()) {
            execute(con, "SELECT setval(pg_get_serial_sequence('" + table + "', 'id'), "
                + "(SELECT MAX(id) FROM " + table + "))");
        }
    }
}
