package framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the framework's OSTask: runs a command line through /bin/sh -c on this
 * machine, keeps its standard output and error, and kills it (and its children) once the timeout
 * has passed; a timeout of 0 seconds waits for the command without limit.
 */
public class OSTask extends Task {
	private final int timeoutSeconds;
	private final String cmdLine;

	public OSTask(int timeoutSeconds, String cmdLine) {
		this.timeoutSeconds = timeoutSeconds;
		this.cmdLine = cmdLine;
	}

	public int getSecondsTillTimeout() {
		return timeoutSeconds;
	}

	public boolean runTask() throws Exception {
		Process process = new ProcessBuilder("/bin/sh", "-c", cmdLine).start();
		process.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		Thread outReader = copy(process.getInputStream(), out);
		Thread errReader = copy(process.getErrorStream(), err);
		if (timeoutSeconds <= 0)
			process.waitFor(); // no timeout, as with a socket's connect
		boolean ended = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
		if (!ended) {
			ProcessHandle[] children = process.descendants().toArray(ProcessHandle[]::new);
			process.destroyForcibly().waitFor();
			for (ProcessHandle child : children)
				child.destroyForcibly();
		}
		outReader.join();
		errReader.join();
		stdout = out.toString().stripTrailing();
		stderr = err.toString().stripTrailing();
		if (!ended)
			setState(TIMED_OUT);
		return ended && process.exitValue() == 0;
	}

	private static Thread copy(InputStream in, ByteArrayOutputStream sink) {
		Thread reader = new Thread(() -> {
			try (in) {
				in.transferTo(sink);
			} catch (Exception ignored) {
				// the process was killed
			}
		});
		reader.setDaemon(true);
		reader.start();
		return reader;
	}
}
