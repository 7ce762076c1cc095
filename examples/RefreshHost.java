/*
 * Runs the refresh controller once with the properties file named by the first argument and prints
 * its reason. The controller's submitter records the id of any task it submits to the system pool.
 * The host then polls that task every 100 ms until it is neither submitted nor running.
 */
import java.io.FileInputStream;
import java.util.Properties;

import framework.PoolAccess;
import framework.SystemTaskSubmitter;
import framework.Task;
import framework.TaskPool;
import oracle.rat.tfa.tnt.provision.DbRefreshController;

/**
 * Example host: plays the framework's scheduler for one run of the LDAP role refresh.
 * Usage: RefreshHost <application properties>
 */
public class RefreshHost {
	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(args[0])) {
			props.load(in);
		}
		// Stays -1 unless the controller submits a task. The lambda writes through the array
		// because a local it captures must be effectively final.
		long[] id = { -1 };
		DbRefreshController controller = new DbRefreshController();
		controller.setTaskSubmitter(task -> id[0] = new SystemTaskSubmitter().submit(task));
		controller.setProperties(props);
		controller.runRefresher();
		System.out.println(controller.getReason());
		if (id[0] < 0)
			return;
		Task task = new PoolAccess().getTask(TaskPool.getSystemTaskPool(), Long.toString(id[0]));
		while (task.getState() == Task.SUBMITTED || task.getState() == Task.RUNNING)
			Thread.sleep(100);
		System.out.println("Task " + id[0] + ": " + task.getStateDescription());
	}
}
