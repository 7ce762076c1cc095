package oracle.rat.tfa.tnt.processors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import oracle.rat.tfa.tnt.Summary;
import oracle.rat.tfa.tnt.recorders.DefaultStatsRecorder;
import oracle.rat.tfa.tnt.recorders.Recordable;
import oracle.rat.tfa.tnt.recorders.Recorder;
import oracle.rat.tfa.tnt.records.StatsRecord;
import oracle.rat.tfa.tnt.util.MiscUtils;

/**
 *  Processor that records the values of its generic counter as statistics.
 */
public abstract class CustomCounterRecordableProcessor extends TimeRangeMessageProcessor implements Recordable {

  public static final String ERROR_MISSING_PROP = "Error: Unable to determine {0} for statistics recording, you must specify a value for the \"{1}\" property in the configuration file.";

  /**
   * DefaultStatsRecorder is used unless setRecorder replaces it.
   */
  Recorder recorder = new DefaultStatsRecorder();

  //Record or load the stat number here
  public void record(ArrayList lineMessages, Date startDate, Date endDate, String group, Properties properties) {

    //Init recorder
    recorder.init(properties);

    //Get an array of summaries from the counter
    Summary[] summaries = Summary.convertMapToArray(genericCounter, true);

    //Sort the capacity measures
    Arrays.sort(summaries);

    //Record all of the statistics
    for(int i=0; i<summaries.length; i++) {
      // Group properties are looked up again for each summary, with ERROR_MISSING_PROP passed as
      // the message template for a missing key.
      recorder.record(new StatsRecord(
        MiscUtils.getGroupProperty(properties, group, "service", ERROR_MISSING_PROP),
        MiscUtils.getGroupProperty(properties, group, "component", ERROR_MISSING_PROP),
        MiscUtils.getGroupProperty(properties, group, "subcomponent", ERROR_MISSING_PROP),
        MiscUtils.getGroupProperty(properties, group, "metricname", ERROR_MISSING_PROP),
        MiscUtils.getGroupProperty(properties, group, "host", ERROR_MISSING_PROP),
        summaries[i].getName(),
        null,
        new java.sql.Date(endDate.getTime()),
        summaries[i].getTotalCount()));
    }

    //Finish off recording
    recorder.finish(lineMessages);
  }

  public void setRecorder(Recorder recorder) {
    this.recorder = recorder;
  }

  public Recorder getRecorder() {
    return recorder;
  }

}
