/*
 * Stand-in for the database vendor's JDBC driver, which is not part of this repository. It takes
 * jdbc:db2:X URLs and hands each connection on to H2 in its DB2 mode, jdbc:h2:X;MODE=DB2.
 */
package COM.ibm.db2.jdbc.app;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {
  private static final String PREFIX = "jdbc:db2:";

  static {
    try {
      DriverManager.registerDriver(new DB2Driver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    // Opens H2 in DB2 mode, where the vendor's driver connects to DB2 itself.
    return DriverManager.getConnection("jdbc:h2:" + url.substring(PREFIX.length()) + ";MODE=DB2", info);
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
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
