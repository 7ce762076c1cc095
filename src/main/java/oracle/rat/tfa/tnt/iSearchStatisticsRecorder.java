package oracle.rat.tfa.tnt;

import framework.remote.RemoteSearchResult;

import java.util.Properties;

/**
 * Receives a search's parameters and statistics together with the results returned by each agent.
 */
public interface iSearchStatisticsRecorder {

	/**
	 * Report statistics about the search
	 * 
	 * @param stats object maintaing statistic activity
	 * @param results search results from agents
	 */
	public void recordStatistics(
			Properties searchParameters,
			SearchStatistics stats,
			RemoteSearchResult[] results);
}
// eof iSearchStatisticsRecorder
