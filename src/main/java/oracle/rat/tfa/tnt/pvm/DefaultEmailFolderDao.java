/*
 * Looks up email folder ids by folder name and numeric user id with Spring's JdbcTemplate, mapping
 * each row to an EmailFolder. setDataSource must be called before any lookup.
 */
package oracle.rat.tfa.tnt.pvm;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class DefaultEmailFolderDao implements EmailFolderDao {

	static public String QUERY_FOLDER = 
		"select folder_id from es_folder where folder_name = ? and userid = ?";

	private DataSource ds;
	
	public void setDataSource(DataSource ds) {
		this.ds = ds;
	}
	
	/**
	 * Builds a new JdbcTemplate on every call; the user id is boxed as a Long bind value.
	 */
	public List getFolderByUserId(String folderName, long userid) {
		return 	new JdbcTemplate(ds).query(QUERY_FOLDER, 
				new Object[] { folderName, new Long(userid) }, new EmailFolderMapper());
	}

}
