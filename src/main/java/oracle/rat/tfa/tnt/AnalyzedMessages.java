/*
 * Contract for objects that expose the outcome of message analysis: several integer counts,
 * timestamp and type match strings, error and type maps, a HashCounter with report and column
 * descriptions, a message label and a print flag.
 */
package oracle.rat.tfa.tnt;

import java.util.HashMap;

public interface AnalyzedMessages {

	public int getTotalMessageCount();
	public int getTimestampMessageCount();

	public int getTimestampErrorCount();

	public int getTimestampIgnoreErrorCount();

	public int getTimestampUniqueErrorCount();

	public String getTimestampMatch();

	public String getTypeMatch();

	public HashMap getErrors();

	public HashMap getTypes();

	public HashCounter getCounters();

	public String getCounterReportDescription();

	public String getCounterColumnDescription();

	public String getMessageLabel();

	public int getUnparseableURLCount();

	public boolean printTypeMatches();


}
