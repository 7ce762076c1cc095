/*
 * Turns each result row into an AriaUser, reading email, career level and manager person id by
 * position from columns 1 to 3, so both directory queries must select them in that order.
 */
package oracle.rat.tfa.tnt.aria;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.rat.tfa.tnt.util.iResultSetMapper;

public class AriaUserResultSetMapper implements iResultSetMapper
{
	public Object mapRow(ResultSet rs, int number) throws SQLException
	{
		AriaUser user = new AriaUser();
		user.setEmail(rs.getString(1));
		user.setCareerLevel(rs.getString(2));
		user.setManagerPersonID(rs.getLong(3));
		return user;
	}
}
