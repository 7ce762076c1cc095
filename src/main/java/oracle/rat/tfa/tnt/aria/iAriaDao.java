/*
 * Contract for the directory lookup: supply a DataSource and query properties, then resolve a
 * user's manager and VP.
 */
package oracle.rat.tfa.tnt.aria;

import java.util.Properties;

import javax.sql.DataSource;

public interface iAriaDao
{
	public void setDataSource(DataSource datasource);

	public void setProperties(Properties props);

	public AriaUser getManagerToVp(String userName) throws Exception;
}
