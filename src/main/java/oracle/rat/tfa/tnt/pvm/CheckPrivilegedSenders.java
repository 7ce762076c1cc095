/*
 * Runs a list of console command strings on a remote host and keeps one
 * CheckPrivilegedSendersResult per command, in command order. runBeectlCommands drives the loop
 * and checkForAcceptableFailure decides whether a failed command still counts as a success. The
 * run's outcome depends on every command, but one failure does not stop the remaining commands.
 * The query and connection factory start as concrete JDBC helpers, and the package-private setters
 * can replace them.
 */
package oracle.rat.tfa.tnt.pvm;

import framework.remote.RemoteResult;
import framework.remote.RemoteService;
import framework.remote.iRemoteOSTask;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.rat.tfa.tnt.util.ConnectionFactory;
import oracle.rat.tfa.tnt.util.JdbcQuery;
import oracle.rat.tfa.tnt.util.StringUtils;
import oracle.rat.tfa.tnt.util.iConnectionFactory;
import oracle.rat.tfa.tnt.util.iQuery;

public class CheckPrivilegedSenders implements iCheckPrivilegedSenders {

	private Properties props;
	
	// logging
	private Logger logger = Logger.getLogger("oracle.rat.tfa.tnt.pvm.CheckPrivilegedSenders");
	
	// db
	private iQuery query = new JdbcQuery();
	/**
	 * Package-private getters and setters below let a caller swap both collaborators for other
	 * implementations.
	 */
	private iConnectionFactory dBconnectionFactory = new ConnectionFactory ();
	
	// beectl commands
    private ArrayList beectlCommands;

	// properties within config
	private String suffixProperty = "beehive.console.ListGroup.name.suffix";
	/**
	 * Keys looked up in the configuration properties; the matching *Str fields below hold their
	 * values.
	 */
	private String beectlProperty = "beehive.console.beectl";
	private String addAccessTypesProperty = "beegroup.privilegedsender.add.access_types";
	private String addAllUsersAccessTypesProperty = "beegroup.all_users.add.access_types";
	private String removeAllUsersAccessTypesProperty = "beegroup.all_users.remove.access_types";
	private String allUsersEIDProperty = "beegroup.all_users.eid";
	private String suffixStr;
	private String beectlStr;
	private String addAccessTypesStr;
	private String addAllUsersAccessTypesStr;
	private String removeAllUsersAccessTypesStr;
	private String allUsersEIDStr;
	private String groupName;
	
	// results 
	private CheckPrivilegedSendersResult[] results = new CheckPrivilegedSendersResult[0];

	iConnectionFactory getConnectionFactory() {
		return dBconnectionFactory;
	}
	
	void setConnectionFactory(iConnectionFactory connFactory) {
		this.dBconnectionFactory = connFactory;
	}
	
	iQuery getQuery() {
		return this.query;
	}
	
	void setQuery(iQuery query) {
		this.query = query;
	}
	
	public void setProperties(Properties props) {
		this.props = props;
	}
	
	public Properties getProperties() {
		return this.props;
	}

	private boolean runBeectlCommands (RemoteService service, int timeout) throws Exception {
		boolean success = true;
		// The array is replaced and sized to the command list on every run, so getResults reflects
		// only the latest run. If runCommand throws partway through, the later slots stay null.
		this.results = new CheckPrivilegedSendersResult[this.beectlCommands.size()];
		for (int i = 0; i < this.beectlCommands.size(); i++) {

			// loop through all the beectl commands and execute them
			String command = (String)this.beectlCommands.get(i);
			this.logger.info("Using " + service.getRemoteHostname() + " to run: " + command);
			// The remote object must implement iRemoteOSTask, otherwise the cast throws
			// ClassCastException.
			RemoteResult result = ((iRemoteOSTask)service.getRemoteObject()).runCommand(timeout, command, null);
			
			// store results
			this.results[i] = new CheckPrivilegedSendersResult(service.getRemoteHostname(), command, result);
			
			// was command successful
			if (!result.getResult()) {
				// failed, might be ok
				if (checkForAcceptableFailure(result.getStdOut(), command)) {
					this.logger.info("beectl command failure ignored, user not in group after all");
				} else {
					this.logger.warning("beectl command failed on " + service.getRemoteHostname() + ", standard out: " + result.getStdOut());
					// A single failure makes the whole run false, but the loop still runs every
					// remaining command.
					success = false;
				}
			}

		}
		
		return success;
		
	}
		
	/**
	 * Treats a failure as acceptable only for commands containing "delete_local_ace", and only
	 * when some output line starts with the "no entity with object-id" message for that command's
	 * accessor.
	 */
	private boolean checkForAcceptableFailure(String stdOut, String command) {

		// if the command was an attempt to delete the ace for user getting removed
		// then if the error was about the accessor not being created in the first place
		// then return true.
		
		if (command.indexOf("delete_local_ace")>-1) {
			
			// command is this delete command, so look more closely
			String[] tokens = command.split(" ");
			// The accessor is the last space-separated token. For example, "... delete_local_ace
			// -a jdoe" gives "jdoe".
			String accessor = tokens[(tokens.length-1)];
			// looking for a line starting with this message for the accessor
			String expectedStdOut = "Invalid object-id for \"accessor\". There is no entity with object-id \"" + accessor + "\".";
			String[] lines = stdOut.split(StringUtils.NEW_LINE);
			if ( (lines != null)) {
				for (int i=0; i < lines.length; i++ ) {
					if ( (lines[i].startsWith(expectedStdOut)) ) {
						return true;
					}
				}
			}
			
		}
		
		return false;
		
	}
	
	public CheckPrivilegedSendersResult[] getResults() {
		return this.results;
	}
	
	/**
	 * Returns the list field itself, so changes made by a caller affect this object.
	 */
	public ArrayList getBeehivePrivilegedSenderCommands () {
		return this.beectlCommands;
	}
	
}
