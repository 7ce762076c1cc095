package framework;

/**
 * Stand-in for the framework's view of a task pool's tasks.
 */
public interface iPoolAccess {
	int getTaskCount(TaskPool pool);

	int getCompletedCount(TaskPool pool);

	Task getTask(TaskPool pool, String id);
}
