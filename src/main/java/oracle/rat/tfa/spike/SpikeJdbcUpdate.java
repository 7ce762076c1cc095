/*
 * Runs one parameterized UPDATE through a data source built from test settings and prints the
 * number of rows changed. PropertyManager values under "test.database.*" are copied into
 * Properties under the "test." prefix, which DatabaseUtils.getDataSource reads when given the name
 * "test". Any connection warnings are printed before the update runs. A SQLException is printed
 * link by link through its chain, and any other exception is printed whole.
 */
package oracle.rat.tfa.spike;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

import junitx.util.PropertyManager;

import oracle.rat.tfa.tnt.util.DatabaseUtils;

public class SpikeJdbcUpdate {

	public SpikeJdbcUpdate() {
		super();
	}

	public static void main (String[] args) {

		try {

			Properties props = new Properties();
			// Properties is backed by Hashtable, so a null value here throws NullPointerException,
			// and the final catch block prints it.
			props.setProperty("test.url", PropertyManager.getProperty("test.database.url"));
			props.setProperty("test.username", PropertyManager.getProperty("test.database.username"));
			props.setProperty("test.password", PropertyManager.getProperty("test.database.password"));
			props.setProperty("test.pool", PropertyManager.getProperty("test.database.pool"));

			Connection conn = DatabaseUtils.getDataSource(props, "test").getConnection();

			// Warnings form a linked chain, so the loop prints each one and follows getNextWarning
			// until it returns null.
			SQLWarning warning = conn.getWarnings();
			while (warning != null) {
				System.out.println("SQL Warning:");
				System.out.println("State  : " + warning.getSQLState());
				System.out.println("Message: " + warning.getMessage());
				System.out.println("Error  : " + warning.getErrorCode());
				warning = warning.getNextWarning();
			}


			PreparedStatement ps = conn.prepareStatement("UPDATE beegroup_provisioning_events SET event_source = 'test again' WHERE group_name = ?");
			// Binds the only placeholder, which is the group_name value matched by the WHERE
			// clause.
			ps.setString(1,"asample_org_ww");
	        int updateCount = ps.executeUpdate();
	        System.out.println(updateCount + " Rows modified");
	        ps.close();
			conn.close();


		} catch (SQLException sqle) {
			SQLException ex = sqle;
			System.out.println("SQL Exception:");
			// Follows getNextException so that every chained SQL error is printed, not just the
			// first.
			while (ex != null) {
				System.out.println("State  : " + ex.getSQLState());
				System.out.println("Message: " + ex.getMessage());
				System.out.println("Error  : " + ex.getErrorCode());
				ex = ex.getNextException();
			}
		} catch (Exception e) {
			System.out.println(e);
		}



	}



}
