/*
 * Stand-in for Oracle's JDBC thin driver (oracle.jdbc.driver.OracleDriver) and, behind it, the
 * Compass Oracle database that interop.compass.CompassOracleRepository talks to.
 *
 * It accepts the URLs the code builds, jdbc:oracle:thin:@host:port:SID, and hands each connection
 * on to an H2 database server (com.h2database:h2) in Oracle mode, so the code's own SQL runs
 * unchanged: jdbc:h2:tcp://host:port/SID;MODE=Oracle. As in Oracle, a user's tables live in the
 * schema named after the user. The database server is H2's own TCP server, started on loopback:
 *
 *   java -cp h2-2.3.232.jar org.h2.tools.Server -tcp -tcpPort 1521 -ifNotExists -baseDir <dir>
 *
 * The first user to connect to a new SID owns that database; the tables (the Compass schema and
 * its "version" table) are made through this driver with plain SQL.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Forwards each Oracle thin URL to an H2 server in Oracle mode on the same host and port, with the
 * user's schema made current.
 */
public class OracleDriver implements Driver {
    /**
     * Unlike Oracle's driver, this accepts only host:port:SID, so service-name URLs such as
     * @//host:port/service and TNS descriptors make connect return null.
     */
    private static final Pattern THIN = Pattern.compile("jdbc:oracle:thin:@([^:/]+):(\\d+):(\\w+)");

    public boolean acceptsURL(String url) {
        return url != null && THIN.matcher(url).matches();
    }

    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = url == null ? null : THIN.matcher(url);
        if (m == null || !m.matches())
            return null;
        String user = info.getProperty("user", "");
        String schema = user.length() > 0 ? ";INIT=CREATE SCHEMA IF NOT EXISTS \"" + user.toUpperCase()
            + "\"\\;SET SCHEMA \"" + user.toUpperCase() + "\"" : "";
        return new org.h2.Driver().connect("jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3)
            + ";MODE=Oracle" + schema, info);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
