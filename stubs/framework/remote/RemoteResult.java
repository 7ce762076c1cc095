package framework.remote;

/**
 * Stand-in for the framework's RemoteResult: whether a remote command succeeded, and its output.
 */
public class RemoteResult {
	private final boolean result;
	private final String stdOut;

	public RemoteResult(boolean result, String stdOut) {
		this.result = result;
		this.stdOut = stdOut;
	}

	public boolean getResult() {
		return result;
	}

	public String getStdOut() {
		return stdOut;
	}
}
