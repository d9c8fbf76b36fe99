/*
 * Maps a type name, in any case, onto one of three backends and returns it only once connect() has
 * succeeded. SQLite keeps its file in the data folder, while MySQL and PostgreSQL read their
 * settings from cfg.
 */
package net.altelor.core.database;

import java.io.File;

import net.altelor.core.config.ConfigManager;
import net.altelor.core.database.impl.MySQLDatabase;
import net.altelor.core.database.impl.PostgreSQLDatabase;
import net.altelor.core.database.impl.SQLiteDatabase;

/**
 * Crea el backend indicado por su tipo, ya conectado y con el esquema aplicado.
 */
public final class DatabaseManager {

    private DatabaseManager() {}

    public static Database createForType(ConfigManager cfg, File dataFolder, String type) throws Exception {
        Database db;
        switch (type.toLowerCase()) {
            case "sqlite":
                db = new SQLiteDatabase(new File(dataFolder, "altelor.db"));
                break;
            case "mysql":
            // MariaDB shares the MySQL backend and its settings.
            case "mariadb":
                db = new MySQLDatabase(cfg);
                break;
            case "postgresql":
                db = new PostgreSQLDatabase(cfg);
                break;
            // An unrecognised name fails before any backend object is created, so there is nothing
            // to disconnect.
            default:
                throw new IllegalArgumentException("Unknown database type: " + type);
        }
        try {
            db.connect();
        } catch (Exception e) {
            db.disconnect();
            throw e;
        }
        return db;
    }
}
