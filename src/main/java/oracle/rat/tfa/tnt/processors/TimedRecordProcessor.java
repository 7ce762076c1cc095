/*
 * Routes OSWatcher records through the counters and date ranges inherited from the base processor,
 * and passes each record whose timestamp matches and parsed to a subclass hook.
 */
package oracle.rat.tfa.tnt.processors;

import java.util.Date;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.OSWatcherRecord;
import oracle.rat.tfa.tnt.records.Record;

public abstract class TimedRecordProcessor extends BaseMessageProcessor {

    /* this method takes a Record as its input, but the record handled here is
     * always an OSWatcherRecord, so it is cast directly.
     */
    public void process(Record rec, Source source) {
        // A record of any other type makes this cast throw ClassCastException.
        OSWatcherRecord osRec = (OSWatcherRecord) rec;
        String host = osRec.getHost();

        // This is counted before any timestamp check, so every record adds one.
        totalMessageCount++;

        parseTimestamp(osRec.getTimestamp());
        reportStartDate = calcStartDate(reportStartDate);
        reportEndDate = calcEndDate(reportEndDate);

        if (checkIfTimestampMatches(osRec.getTimestamp())) {
            dateMessageCount++;
            matchingDateStartDate = calcStartDate(matchingDateStartDate);
            matchingDateEndDate = calcEndDate(matchingDateEndDate);

            // A matching record whose timestamp failed to parse still counts in dateMessageCount
            // but is not forwarded.
            if (timestampParseSuccess) {
                processValidRecord (timestampAsDate, host, rec, source);
            }
        }
    }

    public abstract void processValidRecord (Date dt, String host, Record rec, Source source);

}
