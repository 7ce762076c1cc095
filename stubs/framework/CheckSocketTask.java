package framework;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the framework's CheckSocketTask: opens a TCP connection to a host and port.
 */
public class CheckSocketTask extends Task {
	private final String host;
	private final int port;
	private final int timeoutMillis;

	public CheckSocketTask(String host, int port, int timeoutMillis) {
		this.host = host;
		this.port = port;
		this.timeoutMillis = timeoutMillis;
	}

	/** The timeout in seconds. */
	public int getTimeout() {
		return timeoutMillis / 1000;
	}

	public boolean runTask() throws Exception {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeoutMillis);
			stdout = "Connected to " + host + ":" + port;
			return true;
		} catch (SocketTimeoutException e) {
			setState(TIMED_OUT);
			throw e;
		}
	}
}
