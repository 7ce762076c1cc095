/*
 * Pairs an alert name with a total count, taken either directly or from the TOTAL_TOKEN entry of a
 * counters map, and sorts summaries by descending count.
 */
package oracle.rat.tfa.tnt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Summary implements Comparable {
	private String alertName;
	private int totalCount;

	public Summary(String alertName, HashMap filesAndCounts) {
		this.alertName = alertName;
		this.totalCount = ((Integer) filesAndCounts
				.get("TOTAL_TOKEN")).intValue();
	}

	public Summary(String alertName, int totalCount) {
		this.alertName = alertName;
		this.totalCount = totalCount;
	}

	/**
	 * @return Returns the alertName.
	 */
	public String getName() {
		return alertName;
	}

	/**
	 * @return Returns the totalCount.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public int compareTo(Object other) {
		Summary otherSummary = (Summary) other;
		// Subtracting this count from the other's puts larger counts first; e.g. this 5 and other
		// 9 give 4, so this sorts after.
		return otherSummary.totalCount - totalCount;
	}

	/**
	 * arrayOfInts picks whether each value is an Integer count or a counters map; the array
	 * follows HashMap iteration order and is not sorted.
	 */
	public static Summary[] convertMapToArray(HashMap statsMap, boolean arrayOfInts) {
		Summary[] summaries = new Summary[statsMap.size()];
		String nextKey;
		int i = 0;

		Set keys = statsMap.keySet();
		Iterator ik = keys.iterator();
		while (ik.hasNext()) {
			nextKey = (String) ik.next();
			if (arrayOfInts) {
				summaries[i] = new Summary(nextKey, ((Integer) statsMap
						.get(nextKey)).intValue());
			} else {
				summaries[i] = new Summary(nextKey,
						(HashMap) statsMap.get(nextKey));
			}
			i++;
		}
		return summaries;
	}
}
// eof Summary
