/*
 * Runs SQL queries and turns the results into lists or strings: each query method prepares or
 * creates a statement, binds parameters by position, executes, maps the rows, and in a finally
 * block closes the result set and statement, closing the connection too unless keepConnection is
 * true. Row lists come from an iResultSetMapper called once per row with a zero-based row number.
 * The single-row methods return every column of exactly one row as strings and throw on zero or
 * several rows. Each SQLException is rethrown as RuntimeSQLException carrying the description.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

public class JdbcQuery implements iQuery {

    /**
     * Each long binds by position starting at 1, so paramList must match the placeholder count;
     * with keepConnection false the connection is closed even after success.
     */
    @Override
    public List query(Connection con, String sql, long[] paramList, 
            String description, iResultSetMapper mapper, boolean keepConnection) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // This empty list is replaced by mapRows on success; on an SQLException nothing is
        // returned, because throwRuntimeException always throws.
        ArrayList retval = new ArrayList();
        
        try {
            stmt = con.prepareStatement(sql);
            bindAll(paramList, stmt);
            rs = stmt.executeQuery();
            retval = mapRows(rs, mapper);
        } catch (SQLException se) {
            throwRuntimeException(description, se);
        } finally {
            closeAllQuietly(con, stmt, rs, keepConnection);
        }
        
        return retval;
    }
    
    /**
     * Unparameterized variant that sends sql as given through a plain Statement.
     */
    public List query(Connection con, String sql, 
            String description, iResultSetMapper mapper, boolean keepConnection) {
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList retval = new ArrayList();
        
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            retval = mapRows(rs, mapper);
        } catch (SQLException se) {
            throwRuntimeException(description, se);
        } finally {
            closeAllQuietly(con, stmt, rs, keepConnection);
        }
        
        return retval;
    }

    @Override
    public List query(Connection con, String sql, String[] paramList, 
            String description, iResultSetMapper mapper, boolean keepConnection) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList retval = new ArrayList();
        
        try {
            stmt = con.prepareStatement(sql);
            bindAll(paramList, stmt);
            rs = stmt.executeQuery();
            retval = mapRows(rs, mapper);
        } catch (SQLException se) {
            throwRuntimeException(description, se);
        } finally {
            closeAllQuietly(con, stmt, rs, keepConnection);
        }
        
        return retval;
    }

    /**
     * Row numbers start at 0 and rise by one per row; whatever the mapper returns, null included,
     * is added as is.
     */
    private ArrayList mapRows(ResultSet rs, iResultSetMapper mapper) throws SQLException {
        ArrayList rows = new ArrayList();
        int rowNum = 0;
        while (rs.next()) {
            rows.add(mapper.mapRow(rs, rowNum++));
        }
        return rows;
    }

    /**
     * Always throws, so after each call site only the finally block runs and no partial result
     * escapes.
     */
    private List throwRuntimeException(String description, SQLException se) {
        throw new RuntimeSQLException(
            "Database error (" + se.getMessage() + ") occurred when querying: "
            + description, se);
    }
    
    @Override
    public String querySingleValue(Connection con, String sql, String[] paramList,
    	    String description) {
    	// Takes the first column of the single row and closes the connection; any other columns
    	// are read and dropped.
    	return queryMultipleValues(con, sql, paramList, description, false)[0];
    }

    @Override
    public String querySingleValue(Connection con, String sql, String[] paramList,
    	    String description, boolean keepConnection) {
    	return queryMultipleValues(con, sql, paramList, description, keepConnection)[0];
    }
    
    /**
     * The column count comes from metadata before any row is read, and a second next() detects
     * extra rows, so a two-row result throws TooManyRowsException after the first row is read;
     * getString turns SQL NULL into a null entry.
     */
    private String[] findValues(String description, ResultSet rs) throws SQLException {
        String[] retFromRs = null;
        int cols = rs.getMetaData().getColumnCount();
        retFromRs = new String[cols];
        
        if (rs.next())
        {
            for (int i=0;i<cols;i++)
            {
                retFromRs[i] = rs.getString(i+1);
            }
            
            if (rs.next()) {
                throw new TooManyRowsException(
                		"More than one row was returned from database when querying: "
                		+ description);
            } else {
                return retFromRs;
            }
        }
        else
        {
        	throw new NoDataFoundException(
        			"No rows returned from database when querying: "
        			+ description);
        }
    }

    /**
     * JDBC parameters are one-based, hence i + 1; every value is bound as a string.
     */
    private void bindAll(String[] paramList, PreparedStatement stmt) throws SQLException {
        for (int i = 0; i < paramList.length; i++ ) {
            stmt.setString(i + 1, paramList[i]);
        }        
    }

    private void bindAll(long[] paramList, PreparedStatement stmt) throws SQLException {
        for (int i = 0; i < paramList.length; i++ ) {
            stmt.setLong(i + 1, paramList[i]);
        }
    }
    
    @Override
    public String[] queryMultipleValues(Connection con, String sql, String[] paramList,
    	    String description) {
    	// Defaults keepConnection to false, so the connection is closed afterwards.
    	return queryMultipleValues(con, sql, paramList, description, false);
    }
    
    @Override
    public String[] queryMultipleValues(Connection con, String sql, String[] paramList,
    	    String description, boolean keepConnection) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String[] retval = null;
        
        try
        {
        	stmt = con.prepareStatement(sql);

            bindAll(paramList, stmt);

        	rs = stmt.executeQuery();

        	retval = findValues(description, rs);
        }
        catch (SQLException se) {
            throwRuntimeException(description, se);
        }
        finally {
            closeAllQuietly(con, stmt, rs, keepConnection);
        }

        return retval;
    }

    @Override
    public void closeQuietly(Connection con) 
    {
    	// DbUtils.closeQuietly ignores a null connection and swallows any SQLException from close.
    	DbUtils.closeQuietly(con);
    }
    
    private void closeAllQuietly(Connection con, PreparedStatement st, ResultSet rs, boolean keepConnection)
    {
        // The result set is closed before its statement, and the connection last, only when
        // keepConnection is false.
        DbUtils.closeQuietly(rs);
        DbUtils.closeQuietly(st);
        if (!keepConnection)
        {
            closeQuietly (con);
        }
    }
    
    /**
     * Same closing order for plain statements; the overload is picked by the declared statement
     * type.
     */
    private void closeAllQuietly(Connection con, Statement st, ResultSet rs, boolean keepConnection)
    {
        DbUtils.closeQuietly(rs);
        DbUtils.closeQuietly(st);
        if (!keepConnection)
        {
            closeQuietly (con);
        }
    }
}
