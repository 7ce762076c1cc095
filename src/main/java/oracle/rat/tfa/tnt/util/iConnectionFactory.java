/*
 * Contract for getting a pooled JDBC connection from properties and a connect identifier.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface iConnectionFactory
{
	public Connection getPooledConnection(Properties properties,String connectId)
		throws SQLException;
}
