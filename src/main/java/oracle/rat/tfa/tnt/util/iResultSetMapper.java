/*
 * Turns one ResultSet row, given with its row number, into an object.
 */
package oracle.rat.tfa.tnt.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface iResultSetMapper
{
    public Object mapRow(ResultSet rs, int row) throws SQLException;

}
