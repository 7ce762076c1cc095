package oracle.jdbc.driver;

import java.sql.Connection;

/**
 * Stand-in for the Oracle driver's connection: a connection with the Oracle defaults the code sets.
 * OracleDataSource hands out HSQLDB connections behind this interface.
 */
public interface OracleConnection extends Connection {
	void setDefaultExecuteBatch(int batch);

	void setDefaultRowPrefetch(int rows);
}
