/*
 * Tallies requests per referring host, taken from each access record's Referer field, into the
 * inherited genericCounter.
 */
package oracle.rat.tfa.tnt.processors;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.AccessRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * AccessRefererProcessor parses out the HTTP referrers
 * and counts the requests per referring host.
 */
public class AccessRefererProcessor extends TimeRangeMessageProcessor
{
    public static final String REPORT_DESC = "Referer host analysis (only counts requests with referer data)";
    public static final String COLUMN_DESC = "referer host name";

    public AccessRefererProcessor()
    {
        reportDescription = REPORT_DESC;
        columnDescription = COLUMN_DESC;
    }

    public void processValidRecord(Record rec, Source source)
    {
        AccessRecord record = (AccessRecord)rec;

        String referer = record.getReferer();

        // Empty and "-" referers are skipped and add to no count.
        if (StringUtils.hasValue(referer) && !("-".equals(referer)))
        {
            URL u = null;

            try
            {
                String host;

                // Lower-casing first makes hosts that differ only in case share one counter entry.
                String lowerCaseReferer = referer.toLowerCase();

                // File URLs carry no host, so they all share a single bucket.
                if (lowerCaseReferer.startsWith("file://"))
                {
                    host = "file://...";
                }
                else
                {
                    // A missing scheme or unknown protocol throws MalformedURLException, which is
                    // counted in unparseableURLCount instead of stopping processing.
                    u = new URL(lowerCaseReferer);

                    host = u.getHost();
                }

                // Parsed URLs whose host is empty are not counted.
                if (StringUtils.hasValue(host))
                {
                    genericCounter.increment(host);
                }
            }
            catch (MalformedURLException e)
            {
                unparseableURLCount++;
            }
        }
    }
}
