/*
 * Gets each connection through DatabaseUtils, which uses a data source when a url property is set
 * and builds a direct thin connection otherwise.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionFactory implements iConnectionFactory {

  @Override
  public Connection getPooledConnection(Properties props, String prefix)
      throws SQLException {
    return DatabaseUtils.getConnectionPooledIfPossible(props, prefix);
  }

}
