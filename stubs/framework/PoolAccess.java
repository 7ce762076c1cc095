package framework;

/**
 * Stand-in for the framework's PoolAccess: counts a pool's tasks and finds one by id.
 */
public class PoolAccess implements iPoolAccess {
	public int getTaskCount(TaskPool pool) {
		return pool.getTasks().size();
	}

	/** Tasks that have ended, whatever their state. */
	public int getCompletedCount(TaskPool pool) {
		int count = 0;
		for (Task task : pool.getTasks().values()) {
			int state = task.getState();
			if (state != Task.SUBMITTED && state != Task.RUNNING)
				count++;
		}
		return count;
	}

	public Task getTask(TaskPool pool, String id) {
		return pool.getTasks().get(id);
	}
}
