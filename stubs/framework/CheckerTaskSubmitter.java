package framework;

/**
 * Stand-in for the framework's CheckerTaskSubmitter: submits to the checker task pool.
 */
public class CheckerTaskSubmitter implements TaskSubmitter {
	public long submit(Task task) {
		return TaskPool.getCheckerTaskPool().submit(task);
	}
}
