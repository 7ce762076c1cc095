package oracle.rat.tfa.tnt.recorders;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * A Recordable can record itself using a Recorder.
 */
public interface Recordable
{
  /**
   * Record the object using the Recorder.
   * @param log to append error messages if error occur
   * @param startTime the earliest time range of interest
   * @param endTime the latest time range of interest
   * @param group the configuration group whose properties describe the statistics
   * @param rules configuration properties
   */
  public void record(ArrayList log, Date startTime, Date endTime, String group, Properties rules);

  /**
   * Sets the recorder this implementation will use.
   * @param recorder the recorder
   */
  public void setRecorder(Recorder recorder);
  
  /**
   * Gets the recorder this implementation will use.
  */
  public Recorder getRecorder();
}
