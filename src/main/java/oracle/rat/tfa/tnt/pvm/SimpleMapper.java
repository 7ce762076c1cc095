/*
 * Turns each result row into a Simple holding only column 1 as a string; other columns are
 * ignored.
 */
package oracle.rat.tfa.tnt.pvm;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SimpleMapper implements RowMapper{

	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		Simple s = new Simple();
		s.setValue(rs.getString(1));
		return s;
	}
}
