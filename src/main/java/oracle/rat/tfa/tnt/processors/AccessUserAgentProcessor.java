package oracle.rat.tfa.tnt.processors;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.AccessRecord;
import oracle.rat.tfa.tnt.records.Record;

/**
 * AccessUserAgentProcessor parses out the user agent string
 * in order to determine the number of requests from each agent.
 */
public class AccessUserAgentProcessor extends TimeRangeMessageProcessor
{
    public static final String REPORT_DESC = "User agent analysis (only counts requests with user agent data)";
    public static final String COLUMN_DESC = "user agent";

    public AccessUserAgentProcessor()
    {
        reportDescription = REPORT_DESC;
        columnDescription = COLUMN_DESC;
    }

    public void processValidRecord(Record rec, Source source)
    {
        AccessRecord record = (AccessRecord)rec;

        // Only the "-" placeholder is excluded. An empty agent string is counted as its own entry.
        if (!"-".equals(record.getUserAgent()))
        {
            genericCounter.increment(record.getUserAgent());
        }
    }
}
