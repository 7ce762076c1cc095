/*
 * Counts the client name of each SIGNON activity record in the inherited generic counter, which
 * CustomCounterRecordableProcessor later sorts and records as statistics.
 */
package oracle.rat.tfa.tnt.processors;

import java.util.HashMap;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.ActivityRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Example of a Common Calendar Processor that counts by an element of a line.
 */
public class CalendarActivityClientProcessor extends CustomCounterRecordableProcessor {

  public static final String REPORT_DESC = "Activity log client analysis";
  public static final String COLUMN_DESC = "signon client";

  /**
   * Separate from the base class's private map; the overrides below read and write only this one.
   */
  private HashMap<String, String> commandLineMap = new HashMap<String, String>();

  public CalendarActivityClientProcessor() {
    this.reportDescription = REPORT_DESC;
    this.columnDescription = COLUMN_DESC;
  }

  //Counts the client name of each SIGNON event
  public void processValidRecord(Record record, Source source) {

    if(record != null) {
      // Any record that is not an ActivityRecord makes this cast throw ClassCastException.
      ActivityRecord uRecord = (ActivityRecord) record;
      // The comparison ignores case, so an event of "signon" is counted too.
      if(uRecord.getEvent() != null && "SIGNON".equalsIgnoreCase(uRecord.getEvent())) {

        HashMap attributes = uRecord.getClientAttributes();
        if(attributes != null) {

          String client = (String) attributes.get("Name");

          //Increment using the generic HashCounter
          if(StringUtils.hasValue(client)) {
            // Each matching record adds one under its client name; names failing hasValue are not
            // counted.
            genericCounter.increment(client);
          }
        }
      }
    }
  }

  public String getMessageLabel() {
    return "Activity";
  }

  public void setCommandLine(HashMap<String, String> optionsMap) {
    this.commandLineMap = optionsMap;
  }

  public HashMap<String, String> getCommandLine() {
    return this.commandLineMap;
  }

}
