package framework;

/**
 * Stand-in for the framework's SystemTaskSubmitter: submits to the system task pool.
 */
public class SystemTaskSubmitter implements TaskSubmitter {
	public long submit(Task task) {
		return TaskPool.getSystemTaskPool().submit(task);
	}
}
