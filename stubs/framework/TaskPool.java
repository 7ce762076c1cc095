package framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the framework's task pools: a set of daemon threads that run submitted tasks.
 * Ended tasks are kept, so that their results can be read by id.
 */
public class TaskPool {
	private static final TaskPool CHECKER_POOL = new TaskPool(8);
	private static final TaskPool SYSTEM_POOL = new TaskPool(2);
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final ExecutorService executor;
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();

	private TaskPool(int threads) {
		executor = Executors.newFixedThreadPool(threads, runnable -> {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			return thread;
		});
	}

	public static TaskPool getCheckerTaskPool() {
		return CHECKER_POOL;
	}

	public static TaskPool getSystemTaskPool() {
		return SYSTEM_POOL;
	}

	long submit(Task task) {
		long id = NEXT_ID.getAndIncrement();
		tasks.put(Long.toString(id), task);
		executor.execute(task);
		return id;
	}

	Map<String, Task> getTasks() {
		return tasks;
	}
}
