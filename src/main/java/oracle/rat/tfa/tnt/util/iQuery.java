/*
 * Contract for running SQL on a connection the caller supplies: list queries take a row mapper,
 * while the single and multiple value forms return strings; overloads differ in parameter type and
 * in whether autoCommit is given.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.Connection;
import java.util.List;

public interface iQuery
{
    /**
     * Bind parameters come as long values here and as strings in the next overload.
     */
    public List query(Connection connection, String query, long[] params, String connectId,iResultSetMapper rsMapper, boolean autoCommit);
    
    public List query(Connection connection, String query, String[] params, String connectId,iResultSetMapper rsMapper, boolean autoCommit);
    
    public String querySingleValue(Connection connection, String query,String[] params, String connectId);
    
    public String querySingleValue(Connection connection, String query, String[] params, String connectId,boolean autoCommit);
    
    public String[] queryMultipleValues(Connection connection,String query,String[] params,String connectId,boolean autoCommit);
    
    public String[] queryMultipleValues(Connection connection, String query, String[] params,String connectId);
    
    public void closeQuietly(Connection conn);
}
