package oracle.rat.tfa.tnt.pvm;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.rat.tfa.tnt.util.ConnectionFactory;
import oracle.rat.tfa.tnt.util.JdbcQuery;
import oracle.rat.tfa.tnt.util.iConnectionFactory;
import oracle.rat.tfa.tnt.util.iQuery;

/**
 * This class is used to check that a Beehive group is marked for delete.
 */
public class BeeGroupDeleted implements Verifiable {
    private String params;
    private String desc;
    private Properties props;
    		
	private String eventTypeNotDelete = "";

    private String eventsNodatafoundFailcode = "";
    private String eventsToomanyrowsFailcode = "";
    private String eventsExceptionFailcode= "";
    
    private String groupNodatafoundFailcode = "";
    private String groupMarkedForDeleteFailcode = "";

    private String groupQuery;
	private Logger logger =
	         Logger.getLogger("oracle.rat.tfa.tnt.pvm.BeeGroupDeleted");

	private long thresholdMinutes;
	/**
	 * These defaults can be replaced through the package-private setters below.
	 */
	private iQuery query = new JdbcQuery();
	private iConnectionFactory connectionFactory = new ConnectionFactory();
	private Connection connection;
	private String groupSuffix;
	private String failCode;

	iConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	void setConnectionFactory(iConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	iQuery getQuery() {
		return query;
	}

	void setQuery(iQuery query) {
		this.query = query;
	}

	/**
	 * Get the parameters associated with a verifiable checkpoint.
	 * 
	 * @return - string naming the parameters associated with a verifiable
	 *         checkpoint.
	 */
	public String getPvmparams() {
		return params;
	}

	/**
	 * Set the parameters associated with a verifiable checkpoint.
	 * 
	 */
	public void setPvmparams(String params) {
		this.params = params;
	}

	/**
	 * Get the description associated with a verifiable checkpoint.
	 * 
	 * @return - string naming the description associated with a verifiable
	 *         checkpoint.
	 */
	public String getPvmdesc() {
		return desc;
	}

	/**
	 * Set the description associated with a verifiable checkpoint.
	 * 
	 */
	public void setPvmdesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Give the properties used for configuration purposes and read the
	 * group query, suffix and fail codes from them.
	 * 
	 * @param props - the configuration properties.
	 */
	public void setConfigurationProperties(Properties props) {
		// props must not be null; the reads below would throw NullPointerException.
		this.props = props;

		// A missing key gives null, and a non-String value would throw ClassCastException on the
		// cast.
		groupQuery = (String) props.get("beegroup.checkdeletedgroup.query");
		failCode = (String) props.get("beegroup.checkdeletedgroup.notmarkedfordelete.failcode");
		groupSuffix = (String) props.get("beegroup.checkdeletedgroup.suffix");

		// These fields start as "", but they become null when the key is absent.
		groupNodatafoundFailcode = (String) props
		      .get("beegroup.checkdeletedgroup.group.nodatafound.failcode");
		groupMarkedForDeleteFailcode = (String) props
		      .get("beegroup.checkdeletedgroup.markedfordelete.failcode");
	}
	
	/**
	 * Get the configuration properties.
	 * 
	 * @return - the configuration properties.
	 */
	public Properties getConfigurationProperties() {
		return props;
	}

	@Override
	public String getDescription() {
		return "Check if beehive group is marked for delete";
	}
}
