package oracle.jdbc.driver;

import java.sql.PreparedStatement;

/**
 * Stand-in for the Oracle driver's prepared statement: the statements of an OracleConnection.
 */
public interface OraclePreparedStatement extends PreparedStatement {
}
