/*
 * Loads a JDBC driver class by name through the classloader that loaded this class and creates one
 * instance of it. Every connection request then goes straight to that instance's connect with the
 * stored URL and properties. MySQLDatabase hands an instance to HikariConfig.setDataSource. The
 * remaining DataSource methods do nothing, report no value or report no support.
 */
package net.altelor.core.database;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DataSource que instancia el driver JDBC por nombre desde el classloader del plugin y conecta
 * a través de él, sin pasar por DriverManager; así no choca con el driver que traiga el servidor.
 */
public class IsolatedDriverDataSource implements DataSource {

    private final Driver driver;
    private final String jdbcUrl;
    private final Properties props;

    public IsolatedDriverDataSource(String driverClassName, String jdbcUrl, Properties props) throws Exception {
        // initialize=true runs the driver's static initialisation. A missing class or a missing
        // public no-argument constructor makes this constructor throw.
        this.driver = (Driver) Class.forName(driverClassName, true, IsolatedDriverDataSource.class.getClassLoader())
                .getDeclaredConstructor().newInstance();
        this.jdbcUrl = jdbcUrl;
        this.props = props;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Under the JDBC contract, Driver.connect returns null for a URL it does not handle. That
        // null becomes an SQLException here, so the pool never receives a null connection.
        Connection con = driver.connect(jdbcUrl, props);
        if (con == null) throw new SQLException("Driver " + driver.getClass().getName() + " does not accept " + jdbcUrl);
        return con;
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // The stored properties are copied so per-call credentials never change them. A user or
        // password already present in props is overridden here.
        Properties withUser = new Properties();
        withUser.putAll(props);
        withUser.setProperty("user", username);
        withUser.setProperty("password", password);
        Connection con = driver.connect(jdbcUrl, withUser);
        if (con == null) throw new SQLException("Driver " + driver.getClass().getName() + " does not accept " + jdbcUrl);
        return con;
    }

    /**
     * Log writer and login timeout are not supported: the setters ignore their argument and the
     * getters report none and 0.
     */
    @Override public PrintWriter getLogWriter() { return null; }
    @Override public void setLogWriter(PrintWriter out) {}
    @Override public void setLoginTimeout(int seconds) {}
    @Override public int getLoginTimeout() { return 0; }
    @Override public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
    @Override public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
    @Override public boolean isWrapperFor(Class<?> iface) { return false; }
}
