package oracle.rat.tfa.tnt.readers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import oracle.rat.tfa.tnt.recorders.Recorder;

/**
 * The Reader interface.
 */
public interface Reader
{
  /**
   * Set the Recorder that records the records that this reader reads
   * @param recorder the recorder
   */
  public void setRecorder(Recorder recorder);
  /**
   * Initialize the reader.
   * @param properties the configuration information that the reader or recorder might need.
   */
  public void init(Properties properties) throws SQLException;
  /**
   * Read the records and pass them to the recorder.
   */
  public void read() throws Exception;
  /**
   * Finish up and dispose of resources.
   * @param log where to append Reader messages
   */
  public void finish(ArrayList log);
}
