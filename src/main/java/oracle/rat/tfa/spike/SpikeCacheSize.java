/*
 * Measures how long it takes, and how much memory it uses, to load query rows into an in-memory
 * map. Three arguments name the data source, the query and a properties file. The file is loaded
 * into Properties, a connection is obtained through DatabaseUtils, and the SQL stored under the
 * query name plus ".cachequery" is run. Each row's first two columns go into a HashMap as id to
 * group name. The date and the JVM's free, total and max memory are printed before and after the
 * load so the two snapshots can be compared.
 */
package oracle.rat.tfa.spike;

import oracle.rat.tfa.tnt.util.FormatUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.MiscUtils;

public class SpikeCacheSize {

	public static void main(String [] args) throws Exception {

		// Exits with status 1 when fewer than three arguments are given; any extra arguments are
		// ignored.
		if (args.length < 3) {
			System.err.println("Must supply 3 args, 1st is db name, 2nd is query name, 3rd is path to prop file");
			System.exit(1);
		}

		String dataSourceName = args[0];
		String queryProperty = args[1];
		String propertyFileName = args[2];

		System.out.println("  database: " + dataSourceName);
		System.out.println("     query: " + queryProperty);
		System.out.println("properties: " + propertyFileName);

		Properties props = new Properties();
		File propertyFile = new File(propertyFileName);
		MiscUtils.loadConfigurationProperties(propertyFile, null, props, null);

		Connection c = DatabaseUtils.getConnectionPooledIfPossible(props, dataSourceName);
		// The SQL text is looked up under the query name with ".cachequery" appended, so the query
		// name "groups" reads the key "groups.cachequery".
		PreparedStatement ps = c.prepareStatement((String) props.get(queryProperty + ".cachequery"));

		HashMap cache = new HashMap();

		ResultSet rs = ps.executeQuery();
		int rowCount = 0;
		int dupCount = 0;
		System.out.println("");
		System.out.println("Ready to load cache...");

		java.util.Date theDate = new Date(System.currentTimeMillis());
		System.out.println(theDate);
		// These figures are taken before the result set is read so they can be compared with the
		// same figures printed after the loop.
		System.out.println(" Free memory: " + FormatUtils.getFormattedBytes(Runtime.getRuntime().freeMemory()));
		System.out.println("Total memory: " + FormatUtils.getFormattedBytes(Runtime.getRuntime().totalMemory()));
		System.out.println("  Max memory: " + FormatUtils.getFormattedBytes(Runtime.getRuntime().maxMemory()));

		while (rs.next()) {
			String id = rs.getString(1);
			String groupName = rs.getString(2);
			// The first row for an id stores its group name, and any later row with the same id
			// replaces it with Boolean true. As a result, cache.size() counts distinct ids while
			// dupCount counts only the extra rows. For ids a, a, a, rowCount is 3, dupCount is 2
			// and the size is 1.
			if (! cache.containsKey(id)) {
				cache.put(id, groupName);
			} else {
				// flag as dup
				cache.put(id, new Boolean(true));
				dupCount++;
			}
			rowCount++;
		}

		System.out.println("");
		System.out.println("Finished loading cache...");

		theDate = new Date(System.currentTimeMillis());
		System.out.println(theDate);
		System.out.println(" row count: " + rowCount);
		System.out.println(" dup count: " + dupCount);
		System.out.println("cache size: " + cache.size());
		System.out.println(" Free memory: " + FormatUtils.getFormattedBytes(Runtime.getRuntime().freeMemory()));
		System.out.println("Total memory: " + FormatUtils.getFormattedBytes(Runtime.getRuntime().totalMemory()));
		System.out.println("  Max memory: " + FormatUtils.getFormattedBytes(Runtime.getRuntime().maxMemory()));

		rs.close();
		ps.close();
		c.close();

	}

}
