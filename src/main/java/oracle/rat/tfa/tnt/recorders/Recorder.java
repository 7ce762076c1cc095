package oracle.rat.tfa.tnt.recorders;

import java.util.ArrayList;
import java.util.Properties;

import oracle.rat.tfa.tnt.records.StatsRecord;

/**
 * The Recorder interface.  Recorders write out StatsRecords to the sink they are set up for.
 */
public interface Recorder
{
  /**
   * Initialize the recorder.
   * @param properties the configuration information for the recorder
   */
  public void init(Properties properties);
  /**
   * Record the object in the sink that the recorder writes to.
   * @param statRecord the record to write
   */
  public void record(StatsRecord statRecord);
  /**
   * Finish up and dispose of resources.
   */
  public void finish(ArrayList log);

  /**
   * Summary figures for the log. In DefaultStatsRecorder the elapsed time is set only during
   * finish, so it reads 0 before that.
   */
  public long getElapsedTime();
  public int getSkippedRecordCount();
  public int getErroredRecordCount();
  // Number of distinct errors found
  public int getErrorHashCounterSize();
}
