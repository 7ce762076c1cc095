/*
 * Maps one tnt_applications row to a new Application, reading columns by position in
 * QUERY_APPLICATIONS order.
 */
package oracle.rat.tfa.tnt.provision;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.rat.tfa.tnt.util.iResultSetMapper;

public class ApplicationsResultSetMapper implements iResultSetMapper {

	public ApplicationsResultSetMapper() {
		super();
	}

	@Override
	public Object mapRow(ResultSet rs, int row) throws SQLException {
		Application a = new Application();
		a.setCode(rs.getString(1));
		a.setId(rs.getString(2));
		a.setType(rs.getString(3));
		a.setMenuPrompt(rs.getString(4));
		a.setNote(rs.getString(5));
		return a;
	}

}
