/*
 * Counts access-log requests whose HTTP status begins with a configurable prefix, grouped by the
 * component mapped to the first directory of the request path. The prefix defaults to "5" and
 * setConfigurationProperties may replace it, rebuilding the report title too; processValidRecord
 * then tallies into the inherited genericCounter.
 */
package oracle.rat.tfa.tnt.processors;

import java.util.Properties;
import java.util.logging.Logger;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.AccessRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * AccessHttp5xxProcessor parses out http requests and determines the physical
 * path location responsible for the requests that resulted in a 5xx status
 * code response.
 *
 * You can change the status code prefix to be interrogated with the status.startswith
 * entry in the configuration file.
 */
public class AccessHttp5xxProcessor extends AccessMappedProcessor
{
    public static final String OTHER_TOKEN            = "unknown";
    public static final String REPORT_DESC            = "http status code analysis (starts with: ";
    public static final String COLUMN_DESC            = "base (mount point)";
    /**
     * A prefix match on the status string, so "5" catches 500, 503 and so on, while "50" would
     * catch only 500 through 509.
     */
    private   String           startsWith             = "5";

    public AccessHttp5xxProcessor()
    {
        reportDescription = REPORT_DESC+startsWith+")";
        columnDescription = COLUMN_DESC;
    }

    public void setConfigurationProperties(Properties props)
    {
        configProperties = props;

        // props must be non-null; if the key is absent the previous prefix and title stay, while
        // "4" gives the title "http status code analysis (starts with: 4)".
        String configuredStartsWith = (String)configProperties.get("status.startswith");

        if (configuredStartsWith != null)
        {
            startsWith        = configuredStartsWith;
            reportDescription = REPORT_DESC+startsWith+")";
        }
    }

    public void processValidRecord(Record rec, Source source)
    {
        AccessRecord record = (AccessRecord)rec;

        String status = record.getStatus();

        // Records with no status, or with no first directory in the request, are not counted at
        // all.
        if (status != null && status.startsWith(startsWith))
        {
            String firstDir = StringUtils.get1stDirFromRequest(record.getRequest());

            if (firstDir != null)
            {
                Logger logger = Logger.getLogger("oracle.rat.tfa.tnt.processors.AccessHttp5xxProcessor");

                // pathMap keys carry a leading slash, so "app" is looked up as "/app"; unmapped
                // directories are tallied under "unknown".
                String component = (String)pathMap.get("/"+firstDir);

                if (component == null)
                {
                    genericCounter.increment(OTHER_TOKEN);

                    logger.finer("First dir: "+OTHER_TOKEN+" from "+record.getRequest());
                }
                else
                {
                    genericCounter.increment(component);

                    logger.finer("First dir: "+firstDir+" from "+record.getRequest());
                }
            }
        }
    }
}
