/*
 * Row mapper that returns every column of the current row as a List of Strings, in column order.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StringResultSetMapper implements iResultSetMapper
{
  public Object mapRow(ResultSet result, int rowNum)
   throws SQLException
  {
    List<String> returnList = new ArrayList<String>();
    int numCols = result.getMetaData().getColumnCount();
    for (int i = 0; i < numCols; i++)
    {
      // JDBC column indexes start at 1, hence i+1, and a SQL NULL column adds a null entry.
      returnList.add(result.getString(i+1));
    }

    return returnList;
  }  
}
