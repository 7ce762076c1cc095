package oracle.rat.tfa.tnt.pvm;

import framework.remote.RemoteResult;
import framework.remote.RemoteService;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * This class is used to check that a Beehive group is synchronized with LDAP.
 */
public class BeeGroupModified implements Verifiable {
	private String desc;
	private String params;
    private Properties props;
    private String vdeCommand;
    private String vdeCommitCommand;
	private Logger logger =
		         Logger.getLogger("oracle.rat.tfa.tnt.pvm.BeeGroupModified");
	private int timeout;
	private long thresholdMinutes;

	private long retryThreshold;
	private String vdeOsfailFailcode = "";
    private String eventsNodatafoundFailcode = "";
    private String eventsToomanyrowsFailcode = "";
    private String eventsExceptionFailcode= "";
    private String syncSuccessFailcode = "";
    private String syncCommitSuccessFailcode = "";
    private String privilegedSenderFailcode = "";
    private String syncRetryFailcode = "";
    private String syncFinalFailcode = "";
     
	private String eventTypeNotModify = "";
	private String eventGeneralException = "";

	private String groupAttributeName = null;
	private Pattern noDifferencesPattern;

    /**
     * This default can be replaced through setCheckPrivilegedSenders.
     */
    private iCheckPrivilegedSenders checkSenders = new CheckPrivilegedSenders();

    iCheckPrivilegedSenders getCheckPrivilegedSenders() {
    	return checkSenders;
    }
    
    void setCheckPrivilegedSenders(iCheckPrivilegedSenders checkSenders) {
    	this.checkSenders = checkSenders;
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
	 * fail codes from them.
	 * 
	 * @param props - the configuration properties.
	 */
	public void setConfigurationProperties(Properties props) {
		this.props = props;
		
		// Each missing key sets its fail code to null, replacing the "" default.
		vdeOsfailFailcode = (String) props.get("beegroup.vde.osfail.failcode");

		syncSuccessFailcode = (String) props.get("beegroup.sync.success.failcode");
		syncCommitSuccessFailcode = (String) props.get("beegroup.sync.commit.success.failcode");
		
		syncRetryFailcode = (String) props.get("beegroup.sync.retry.failcode");
		syncFinalFailcode = (String) props.get("beegroup.sync.final.failcode");
		privilegedSenderFailcode = (String) props.get("beegroup.privilegedsender.failcode");
	
		// The pattern exists only after this call, so checking sync output earlier throws
		// NullPointerException. matches() tests the whole line, so the line must begin with a
		// space before "There". A line still ending in \r will not match, because . does not match
		// line terminators.
		noDifferencesPattern = Pattern.compile("^ There are no differences.*");
	}
	
	public Properties getConfigurationProperties() {
		return props;
	}

	/**
	 * Returns true if any stdout line matches the no-differences pattern. The loop keeps going
	 * after a match, but that does not change the result.
	 */
	private boolean checkIfNoSyncDifferencesFound(RemoteResult result) {
		Vector<String> lines = StringUtils.getDelimitedStringAsVector(result.getStdOut(),"\n");
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
        	String token = lines.get(i);
        	Matcher matcher = noDifferencesPattern.matcher(token);
        	if (matcher.matches()) {
        		found = true;
        	}
        }
        return found;
	}
	
	private RemoteResult runVDE(RemoteService service, String command) 
			throws InterruptedException, RemoteException {
		// The timeout field is passed through unchanged as the remote command timeout.
		return MiscUtils.runRemoteCommand(service, command, logger,timeout);
	}
	
	String getVDECommand() {
		return vdeCommand;
	}

	String getVDECommitCommand() {
		return vdeCommitCommand;
	}
	
	int getTimeout() {
		return timeout;
	}
	
	long getThresholdMinutes() {
		return thresholdMinutes;
	}
	
	long getRetryThreshold() {
		return retryThreshold;
	}

	@Override
	public String getDescription() {
		return "Check if beehive group is synchronized with ldap";
	}
}
