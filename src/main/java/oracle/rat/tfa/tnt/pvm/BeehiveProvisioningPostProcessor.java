package oracle.rat.tfa.tnt.pvm;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.util.JdbcQuery;
import oracle.rat.tfa.tnt.util.iQuery;

/**
 * This class is used to perform post processing tasks associated with
 * the Beehive provisioning application.
 */
public class BeehiveProvisioningPostProcessor implements Verifiable {
	private String params;
	private String desc;
	private String dbStatusSelect;
	private String eidSelect;
    private Properties props;
	private Logger logger =
	         Logger.getLogger("oracle.rat.tfa.tnt.pvm.BeehiveProvisioningPostProcessor");
	private String beectl;
	private String setPrefix;
	private String setSuffix;
	private String propPrefix;
	private String propSuffix;
	private String conferenceSetCommand;
	private String conferencePropertyCommand;
	private String addProxyAddressCommand;
	private String addProxyAddressRaw;
	private String removeProxyAddressCommand;
	private String removeProxyAddressRaw;
	private int timeout;
	private int daysToExpireProxy;
	/**
	 * This default can be replaced through setQuery.
	 */
	private iQuery query = new JdbcQuery();
	private DataSource beehiveDs;
	private Connection conn;
	private Pattern setAlreadyExistsPattern;

	/**
	 * Proxy creation stays enabled unless this flag is set.
	 */
	private boolean disableProxyCreation = false;

	private String createNotEnabledFailcode;
	private String createNoDataFoundFailcode;
	private String createPrefSetFailFailcode;
	private String createPropSetFailFailcode;
	private String createPostProcSuccessFailcode;
	private String renameNotRenamedFailcode;
	private String renameNoDataFoundFailcode;
	private String renameAddAliasFailFailcode;
	private String renamePostProcSuccessFailcode;
	private String removeAliasSuccessFailcode;
	private String removeAliasFailureFailcode;
	private String removeAliasNoDataFoundFailcode;
	private String removeAliasNotEnabledFailcode;
	private String rememberFailcode;

	DataSource getBeehiveDataSource() {
		return beehiveDs;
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

	public void setConfigurationProperties(Properties props) {
		// Only the pattern is prepared here; none of the other fields are read from props in this
		// method.
		this.props = props;

		// This matches text that starts with "Preference set" and has "already exists" later. The
		// final unescaped . stands for any one character, a period included.
		setAlreadyExistsPattern = Pattern.compile("^Preference set.*already exists.");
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
		return "Beehive account provisioning post processor";
	}
}
