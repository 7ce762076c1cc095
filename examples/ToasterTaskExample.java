/*
 * Builds a search task from the command-line arguments, submits it to the system task pool and
 * polls every 100 ms until its state reaches Task.CANCELLED or beyond. It prints the state, output
 * and error text, and exits with status 1 if the task holds no search result. Otherwise it derives
 * statistics from the result, prints them, and then prints one line per match.
 */
import framework.PoolAccess;
import framework.SystemTaskSubmitter;
import framework.Task;
import framework.TaskPool;
import oracle.rat.tfa.tnt.SearchResult;
import oracle.rat.tfa.tnt.SearchStatistics;
import oracle.rat.tfa.tnt.ToasterAction;
import oracle.rat.tfa.tnt.ToasterTask;
import oracle.rat.tfa.tnt.records.BasicRecord;

/**
 * Plays the framework host's part for a toaster search: submits a ToasterTask in search mode
 * to the system task pool, waits until it has ended and prints its output and matches.
 * Arguments: properties-file group pattern [minutes-ago [max-matches [filter]]]
 */
public class ToasterTaskExample {
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: ToasterTaskExample <properties> <group> <pattern> [minutes ago] [max matches] [filter]");
			System.exit(2);
		}
		// Optional arguments default to 60 minutes, a match limit of 0 and no filter. A
		// non-numeric value here throws NumberFormatException.
		int minutesAgo = args.length > 3 ? Integer.parseInt(args[3]) : 60;
		int maxMatches = args.length > 4 ? Integer.parseInt(args[4]) : 0;
		String filter = args.length > 5 ? args[5] : null;
		// The group argument fills both the fourth and the fifth constructor positions.
		ToasterTask task = new ToasterTask(ToasterAction.SEARCH_MODE, args[0], args[1], args[1], args[2], filter, minutesAgo, maxMatches);

		String id = Long.toString(new SystemTaskSubmitter().submit(task));
		PoolAccess pools = new PoolAccess();
		// Each pass looks the task up again by id in the system pool and compares its state with
		// Task.CANCELLED.
		while (pools.getTask(TaskPool.getSystemTaskPool(), id).getState() < Task.CANCELLED)
			Thread.sleep(100);

		System.out.println("task " + id + " " + task.getStateDescription());
		System.out.println("stdout: " + task.getStdOut());
		System.out.println("stderr: " + task.getStdErr());
		SearchResult result = task.getSearchResult();
		if (result == null)
			System.exit(1);
		SearchStatistics statistics = new SearchStatistics();
		// deriveStatistics fills the fresh statistics object from the result rather than returning
		// a new one.
		SearchStatistics.deriveStatistics(statistics, result);
		System.out.println("files " + statistics.getFileCount() + ", messages " + statistics.getMessageCount()
			+ ", in the last " + minutesAgo + " minutes " + statistics.getIntervalCount() + ", matches " + statistics.getMatchCount());
		for (BasicRecord match : result.getLogMatches())
			System.out.println(match.getTimestamp() + " - " + match.getType() + " - " + match.getMessage());
	}
}
