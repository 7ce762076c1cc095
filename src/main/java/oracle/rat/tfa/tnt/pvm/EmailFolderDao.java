/*
 * Looks up email folders by name and numeric user id against a DataSource.
 */
package oracle.rat.tfa.tnt.pvm;

import java.util.List;

import javax.sql.DataSource;

public interface EmailFolderDao {

	public void setDataSource( DataSource ds );
	
	public List getFolderByUserId( String folderName, long userid );
	
}
