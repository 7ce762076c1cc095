/*
 * Holds the outcome of one remote command: the host it ran on, the command text, and the
 * RemoteResult returned for it.
 */
package oracle.rat.tfa.tnt.pvm;

import framework.remote.RemoteResult;

public class CheckPrivilegedSendersResult {

	private String host;
	private String command;
	private RemoteResult result;
	
	public CheckPrivilegedSendersResult(String host, String command, RemoteResult result) {
		this.host = host;
		this.command = command;
		this.result = result;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	public RemoteResult getRemoteResult() {
		return this.result;
	}
	
}
