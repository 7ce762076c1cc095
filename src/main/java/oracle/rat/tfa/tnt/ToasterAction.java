package oracle.rat.tfa.tnt;

import framework.Task;

public interface ToasterAction {
	/**
	 * Any mode other than SEARCH_MODE is treated as analysis by ToasterTask.
	 */
	public static final int SEARCH_MODE = 0;
	public static final int ANALYSIS_MODE = 1;

	/**
	 * The task is passed in so the created toaster can refer back to the task that runs it.
	 */
	public abstract Toaster createToasterInstance(String propertiesFileName,
			String ruleSetName, String groupName, int searchPeriodMinutes,
			Task currentTask);

	/**
	 * Search certain directories, files and group patterns for occurrences of
	 * certain preconfigured groups of regular expression alerts.
	 * 
	 * @throws Exception
	 */
	public abstract SearchResult runSearch(Toaster toaster,
			String searchPattern, String searchZone, int maxMessages)
			throws Exception;

	/**
	 * Analyze certain directories, files and group patterns to match certain
	 * regular expression rules in a ruleset and group.
	 */
	public abstract AnalysisResult runAnalysis(Toaster toaster,
			String propertyName);

}
