package oracle.rat.tfa.tnt.processors;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.ActivityRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Example of a Common Calendar Processor that counts by an element of a line.
 */
public class CalendarActivitySignonProcessor extends CustomCounterRecordableProcessor {

  public static final String REPORT_DESC = "Activity log user analysis";
  public static final String COLUMN_DESC = "signon user name and id";

  public CalendarActivitySignonProcessor() {
    this.reportDescription = REPORT_DESC;
    this.columnDescription = COLUMN_DESC;
  }

  //Counts the user of each SIGNON event, grouping unidentified users as anonymous
  public void processValidRecord(Record record, Source source) {
    if(record != null) {
      // Any record that is not an ActivityRecord throws ClassCastException.
      ActivityRecord uRecord = (ActivityRecord) record;
      if(uRecord.getEvent() != null && "SIGNON".equalsIgnoreCase(uRecord.getEvent())) {
        //Increment using the generic HashCounter
        String userName = uRecord.getEventArgument();

        if(StringUtils.hasValue(userName)) {
          // This exact argument, in any case, is folded into a single "anonymous" bucket. Other
          // arguments are counted verbatim, so case variants of the same name are separate keys.
          if("NA,NA,NA (0,0)".equalsIgnoreCase(uRecord.getEventArgument())) {
            genericCounter.increment("anonymous");
          }
          else {
            genericCounter.increment(uRecord.getEventArgument());
          }
        }
      }
    }
  }

  public String getMessageLabel() {
    return "Activity";
  }

}
