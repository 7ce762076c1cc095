/*
 * Builds in-memory lookup maps from SQL queries and keeps them in one map keyed by cache name.
 * loadDBCache(config, days) reads comma-separated lists of database prefixes and query names and
 * pairs them by position. For each pair it runs the SQL stored under "<query>.cachequery" and maps
 * column 1 to column 2. The result is registered through addCache, which logs its size and JVM
 * memory. A key seen more than once maps to Boolean TRUE instead of a string, so readers of
 * getCache must handle both types.
 */
package oracle.rat.tfa.tnt.pvm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.FormatUtils;
import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * SimpleCache: holds named key/value caches loaded from database queries.
 */
public class SimpleCache {

	public static final String OBJ_KEY_BATCHCACHE = "batchcache";
	
	// property names for database/query caching
	public static final String PROPERTY_NAME_DATABASES = "cache.databases";
	public static final String PROPERTY_NAME_QUERIES = "cache.queries";
	public static final String PROPERTY_SUFFIX_CACHEQUERY = ".cachequery";
	
	// property names for ldap caching
	public static final String PROPERTY_NAME_LDAP_SERVERS = "cache.ldaps";
	public static final String PROPERTY_NAME_LDAP_ATTRS = "cache.attributes";
	public static final String PROPERTY_NAME_LDAP_DNS = "cache.dns";
	public static final String PROPERTY_NAME_LDAP_NAMES = "cache.ldapnames";
	public static final String PROPERTY_NAME_FAILURE_CACHE = "failurecache";
	public static final String PROPERTY_NAME_VERIF_ACCTS_CACHE = "verifaccts";
	
	// format for logging and reporting cache utilization
	public static final String FORMAT_LDAP_CACHE_LOAD = "Loading ldap cache: {0}, from: {1}, attribute: {2}, dn: {3}, Free memory: {4}, Total memory: {5}";
	public static final String FORMAT_DB_CACHE_LOAD = "Loading database cache: {0}, from: {1}, Free memory: {2}, Total memory: {3}";
	public static final String FORMAT_CACHE_LOADED = "Cache {0} loaded with {1} entries, Free memory: {2}, Total memory: {3}";
	
	/**
	 * Cache name to HashMap; adding under an existing name replaces the earlier map.
	 */
	private HashMap caches = new HashMap();
	
	public HashMap getCache(String cacheName){
		// Returns null for a name never added.
		return (HashMap)this.caches.get(cacheName);
	}
	public void addCache(HashMap cache, String cacheName){
		this.caches.put(cacheName, cache);
		Logger logger = Logger.getLogger(SimpleCache.class.getName());
		String message = new MessageFormat(FORMAT_CACHE_LOADED).format(new Object[] {cacheName, new Integer(cache.size()), 
			FormatUtils.getFormattedBytes(Runtime.getRuntime().freeMemory()),
			FormatUtils.getFormattedBytes(Runtime.getRuntime().totalMemory())});
		// An empty cache is logged as a warning so a query that loaded nothing stands out.
		if(cache.size()==0)
			logger.warning(message);
		else
			logger.info(message);
	}
	public void loadDBCache(Properties config, long daysBackward) throws Exception{
		if(config==null)
			return;
		// get the list of databases and queries, support nested caching
		String[] dbs = config.getProperty(SimpleCache.PROPERTY_NAME_DATABASES, "").split(",");
		String[] queries = config.getProperty(SimpleCache.PROPERTY_NAME_QUERIES, "").split(",");
		if(dbs==null || queries == null || dbs.length <= 0 || queries.length <= 0)
			return; // nothing to load.
		// Entries are paired by index, and extras in the longer list are ignored: databases "a,b"
		// with queries "q1" loads only a with q1.
		for(int dbndx = 0; dbndx < Math.min(dbs.length, queries.length); dbndx++){
			String db = dbs[dbndx];
			String query = queries[dbndx];
			if(StringUtils.hasValue(db) && StringUtils.hasValue(query))
				this.loadDBCache(config, db, query, daysBackward);
		}
	}
	private void loadDBCache(Properties config, String db, String query, long daysBackward) throws Exception{

		MessageFormat mf = new MessageFormat(FORMAT_DB_CACHE_LOAD);
		Logger logger = Logger.getLogger(SimpleCache.class.getName());
		logger.info(mf.format(new Object[]{query, db, 
				FormatUtils.getFormattedBytes(Runtime.getRuntime().freeMemory()),
				FormatUtils.getFormattedBytes(Runtime.getRuntime().totalMemory())}));
		
		// For query "users" this reads the property "users.cachequery".
		String sql=(String)config.get(query+PROPERTY_SUFFIX_CACHEQUERY);
		// For failurecache and verifaccts (any case) the day count is appended as trailing text,
		// so their SQL must end where a number completes it. For example, "... > sysdate -" with
		// 30 becomes "... > sysdate - 30".
		if(PROPERTY_NAME_FAILURE_CACHE.equalsIgnoreCase(query)
		|| PROPERTY_NAME_VERIF_ACCTS_CACHE.equalsIgnoreCase(query)	)
			sql += " "+daysBackward;
		
		logger.info("Database cache load running query: "+sql);

		HashMap cache=new HashMap();
		// The result set, statement and connection are closed even if reading fails; the exception
		// then propagates and no cache is added.
		try (Connection conn=DatabaseUtils.getConnectionPooledIfPossible(config,db);
			PreparedStatement ps=conn.prepareStatement(sql);
			ResultSet rs=ps.executeQuery()) {
			int count=0;
			logger.info("Database cache load processing query result set...");
			while(rs.next()){
				String key=rs.getString(1);
				if(StringUtils.hasValue(key)){
					String value=rs.getString(2);
					// The first row for a key stores its value; every later row for that key
					// stores Boolean TRUE. count includes these duplicate rows.
					if (!cache.containsKey(key))
						cache.put(key,value);
					else
						cache.put(key,new Boolean(true));
					count++;
					// Passes the running count and an interval of 25000 to the heartbeat helper.
					MiscUtils.logHeartbeatMessage(logger, count, 25000, "Database cache load progress, 25,000 rows loaded...");
				}else
					logger.info("Null key skipped for database cache query: "+query);
			}
		}
		// Stored under the query name, not the database, so the same query name listed for two
		// databases keeps only the last load.
		this.addCache(cache, query);
	}

	/**
	 * Counts named caches, not the entries inside them.
	 */
	public int getNumberOfNestedCaches(){
		return this.caches.size();
	}

}
