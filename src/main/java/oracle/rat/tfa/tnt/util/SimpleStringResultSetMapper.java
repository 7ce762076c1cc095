/*
 * Row mapper that turns each result row into its first column's value as a String.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SimpleStringResultSetMapper implements iResultSetMapper
{
  public Object mapRow(ResultSet result, int rowNum)
   throws SQLException
  {
      // JDBC columns are 1-based, and any further columns are ignored.
      return result.getString(1);
  }  
}
