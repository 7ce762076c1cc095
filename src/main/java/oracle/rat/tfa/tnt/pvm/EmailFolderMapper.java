/*
 * Maps each result row to a new EmailFolder whose ID comes from the folder_id column.
 */
package oracle.rat.tfa.tnt.pvm;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class EmailFolderMapper implements RowMapper {

	public Object mapRow(ResultSet set, int rowNum) throws SQLException {
		EmailFolder folder = new EmailFolder();
		folder.setID( set.getLong( "folder_id" ) );
		return folder;
	}

}
