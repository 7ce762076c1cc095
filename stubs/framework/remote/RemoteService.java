package framework.remote;

import framework.OSTask;

/**
 * Stand-in for the framework's RemoteService, the handle of a remote command server.
 * That server is a host that cannot be had here: this stand-in runs each command on this
 * machine through OSTask, as the host would run it on its own.
 */
public class RemoteService implements iRemoteOSTask {
	private final String remoteHostname;

	public RemoteService(String remoteHostname) {
		this.remoteHostname = remoteHostname;
	}

	public String getRemoteHostname() {
		return remoteHostname;
	}

	public Object getRemoteObject() {
		return this;
	}

	public RemoteResult runCommand(int timeout, String cmd, Object ref) {
		OSTask task = new OSTask(timeout, cmd);
		task.run();
		return new RemoteResult(task.getState() == OSTask.COMPLETED, task.getStdOut());
	}
}
