package framework;

/**
 * Stand-in for the framework's Task, the unit of work its task pools run.
 * run() calls runTask() on the calling thread and records the state it ends in.
 */
public abstract class Task implements Runnable {
	public static final int SUBMITTED = 0;
	public static final int RUNNING = 2;
	public static final int CANCELLED = 3;
	public static final int COMPLETED = 4;
	public static final int FAILED = 5;
	public static final int TIMED_OUT = 9;

	protected String stdout = "";
	protected String stderr = "";
	private volatile int state = SUBMITTED;
	private Throwable throwable;
	private String description;

	public abstract boolean runTask() throws Exception;

	public void run() {
		if (state == CANCELLED)
			return;
		state = RUNNING;
		try {
			boolean completed = runTask();
			if (state == RUNNING)
				state = completed ? COMPLETED : FAILED;
		} catch (Throwable t) {
			throwable = t;
			if (state == RUNNING)
				state = FAILED;
		}
	}

	public int getState() {
		return state;
	}

	protected void setState(int state) {
		this.state = state;
	}

	public String getStateDescription() {
		switch (state) {
		case SUBMITTED: return "submitted";
		case RUNNING: return "running";
		case CANCELLED: return "cancelled";
		case COMPLETED: return "completed";
		case TIMED_OUT: return "timed out";
		default: return "failed";
		}
	}

	public String getStdOut() {
		return stdout == null ? "" : stdout;
	}

	public String getStdErr() {
		return stderr == null ? "" : stderr;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
