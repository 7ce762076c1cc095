/*
 * Builds Oracle JDBC connections from a Properties object whose keys share a caller-given prefix,
 * such as prefix.servername or prefix.url. getConnectionPooledIfPossible is the usual entry point:
 * with a prefix.url key it takes a connection from getDataSource, which can turn on connection
 * caching, and otherwise getConnection assembles a thin connection from server, database and port.
 * In both paths the password property passes through BaseUtil.fromBase before use. Numeric
 * settings fall back to fixed defaults when absent or unparsable.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

import tnt.base.BaseUtil;

/**
 * Utility for JDBC database operations.
 *
 */
public class DatabaseUtils {

  /**
   * A missing or unparsable port falls back to 1521, execute batch to 1 and row prefetch to 10;
   * the casts below require the driver to hand back an OracleConnection.
   */
  public static Connection getConnection(Properties props, String prefix)
      throws SQLException {

    OracleDataSource ods = new OracleDataSource();
    ods.setDriverType("thin");
    ods.setServerName(props.getProperty(prefix + ".servername"));
    ods.setDatabaseName(props.getProperty(prefix + ".databasename"));
    ods.setPortNumber(getPortNumber(props.getProperty(prefix + ".port")));
    ods.setUser(props.getProperty(prefix + ".username"));
    ods.setPassword(BaseUtil.fromBase(props.getProperty(prefix + ".password")));

    Connection con = ods.getConnection();
    // Auto-commit is off, so any change made on this connection stays uncommitted until the caller
    // commits.
    con.setAutoCommit(false);

    ((OracleConnection) con).setDefaultExecuteBatch(getExecuteBatch(props
        .getProperty(prefix + ".executebatch")));

    ((OracleConnection) con).setDefaultRowPrefetch(getRowPrefetch(props
        .getProperty(prefix + ".rowprefetch")));

    return con;
  }

  /**
   * This is a drop-in replacement for getConnection(Properties, String). Based
   * on the presence of a "url" property in the properties file, it will either
   * return a connection from a data source (using "url", username, and
   * password) or a regular connection as before.
   */
  public static Connection getConnectionPooledIfPossible(Properties props,
      String prefix) throws SQLException {
    String url = props.getProperty(prefix + ".url");

    // Only the presence of the url key decides the path; its value is not checked, so even an
    // empty url takes the data source route.
    if (url != null)
      return getDataSource(props, prefix).getConnection();
    // otherwise try to get a conventional connection
    else
      return getConnection(props, prefix);
  }

  public static DataSource getDataSource(Properties props, String prefix)
      throws SQLException {
    OracleDataSource ods = new OracleDataSource();
    ods.setURL(props.getProperty(prefix + ".url"));
    ods.setUser(props.getProperty(prefix + ".username"));
    ods.setPassword(BaseUtil.fromBase(props.getProperty(prefix + ".password")));

    // Caching is enabled only for the text true, ignoring case; the whole properties object, not
    // just the prefixed keys, is handed over as cache properties.
    if ("true".equalsIgnoreCase(props.getProperty(prefix + ".pool"))) {
      ods.setConnectionCachingEnabled(true);
      ods.setConnectionCacheProperties(props);
    }
    return ods;
  }

  static int getPortNumber(String port) {
    return getIntegerProperty(port, 1521);
  }

  static int getExecuteBatch(String value) {
    return getIntegerProperty(value, 1);
  }

  static int getRowPrefetch(String value) {
    return getIntegerProperty(value, 10);
  }

  private static int getIntegerProperty(String value, int def) {
    int result = 0;

    try {
      // parseInt throws for null, blank or non-numeric text, so each of these yields def; for
      // example getPortNumber("abc") returns 1521.
      result = Integer.parseInt(value);
    } catch (Exception e) {
      result = def;
    }

    return result;
  }

  public static String getConnectionUrl(Connection c) {
    try {
      // Any failure, including a null connection, is caught here so the caller gets an empty
      // string instead of an exception.
      return c.getMetaData().getURL();
    } catch (Exception ignored) {
    }

    return "";
  }
}
