package net.altelor.core.database.impl;

import java.util.Properties;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.AbstractDatabase;
import net.altelor.core.database.IsolatedDriverDataSource;
import net.altelor.lib.hikari.HikariConfig;

/**
 * MySQL and MariaDB, reached with the relocated MySQL driver. The SQL defaults of
 * AbstractDatabase are this dialect, so only the connection is set here.
 */
public class MySQLDatabase extends AbstractDatabase {

    private final ConfigManager config;

    public MySQLDatabase(ConfigManager config) {
        this.config = config;
    }

    @Override
    protected HikariConfig buildHikariConfig() {
        HikariConfig cfg = new HikariConfig();
        Properties driverProps = new Properties();
        // Credentials travel as driver properties rather than in the URL.
        driverProps.setProperty("user", config.getString("database.username", "root"));
        driverProps.setProperty("password", config.getString("database.password", ""));
        String url = "jdbc:mysql://" + config.getString("database.host", "localhost")
                + ":" + config.getInt("database.port", 3306)
                + "/" + config.getString("database.database", "altelor")
                + "?useSSL=false&allowPublicKeyRetrieval=true&serverTimezone=UTC";

        try {
            cfg.setDataSource(new IsolatedDriverDataSource(
                    "net.altelor.lib.mysql.cj.jdbc.Driver", url, driverProps));
        } catch (Exception e) {
            // buildHikariConfig declares no checked exception, so a driver that fails to load is
            // wrapped in a RuntimeException.
            throw new RuntimeException("Failed to load isolated MySQL driver", e);
        }

        // At most 10 connections, with at least 2 kept idle.
        cfg.setMaximumPoolSize(10);
        cfg.setMinimumIdle(2);
        return cfg;
    }
}
