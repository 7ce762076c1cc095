package oracle.rat.tfa.tnt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups statistics by name: each distinct name maps to one StatisticalSummary that accumulates
 * every statistic sharing it.
 */
public class StatisticalTotals {

	private HashMap totals;

	/**
	 * Constructor to create the statistical totals of a number of statistics
	 * 
	 * @param statistics
	 *            - An arraylist of instances of Statistic
	 */
	public StatisticalTotals(ArrayList statistics) {
		this.totals = new HashMap();

		for (int i = 0; i < statistics.size(); i++) {
			Statistic thisStat = (Statistic) statistics.get(i);
			StatisticalSummary summary = getOrCreateSummary(thisStat.getName());
			summary.addStatistic(thisStat);
			// The put is needed because getOrCreateSummary returns a new summary that is not yet
			// in the map. For an existing name it re-stores the same object.
			totals.put(thisStat.getName(), summary);
		}
	}

	private StatisticalSummary getOrCreateSummary(final String statName) {
		StatisticalSummary summary = getSummary(statName);
		if (summary != null) {
			return summary;
		} else {
			return new StatisticalSummary(statName);
		}
	}

	public HashMap getTotals() {
		return totals;
	}

	public int getTotalCount() {
		// Counts distinct statistic names, not individual statistics.
		return this.totals.size();
	}

	/**
	 * Return the summary statistic identified by name.
	 * 
	 * @param name
	 * @return The summary for the named statistic, or null if no such named
	 *         statistic exists.
	 */
	public StatisticalSummary getSummary(String name) {
		return (StatisticalSummary) this.totals.get(name);
	}
}
// eof StatisticalTotals
