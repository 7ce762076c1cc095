package framework;

/**
 * Stand-in for the framework's TaskSubmitter: hands a task to a pool and returns its id at once.
 */
public interface TaskSubmitter {
	long submit(Task task) throws InterruptedException;
}
