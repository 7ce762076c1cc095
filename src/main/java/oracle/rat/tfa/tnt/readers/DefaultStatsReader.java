package oracle.rat.tfa.tnt.readers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import oracle.rat.tfa.tnt.LabelledText;
import oracle.rat.tfa.tnt.recorders.Recorder;
import oracle.rat.tfa.tnt.records.StatsRecord;
import oracle.rat.tfa.tnt.util.DatabaseUtils;

import org.apache.commons.dbutils.DbUtils;

/**
 * This is a Reader for Database statistics records
 */
public class DefaultStatsReader implements Reader
{
  // Instance variables
  private Connection con;
  /**
   * Must be set through setRecorder before init, because init calls recorder.init.
   */
  private Recorder recorder;
  private PreparedStatement stmt;
  /**
   * Counts every row handed to the recorder, whether the recorder stored it or skipped it.
   */
  private int rowCount = 0;
    
  /**
   * Set the Recorder that records the records that this reader reads
   * @param recorder the recorder
   */
  @Override
  public void setRecorder(Recorder recorder)
  {
    this.recorder = recorder;
  }

  /**
   * Initialize the reader.
   * @param properties the configuration information that the reader or recorder might need.
   * @exception SQLException if errors occur            
   */
  @Override
  public void init(Properties properties) throws SQLException
  {
    // Connection settings are read from properties under the "stats.reader" prefix.
    con = DatabaseUtils.getConnection(properties, "stats.reader");

    String queryString = properties.getProperty("stats.reader.query");
    // Prepared once here. read closes it, so running read a second time needs a fresh init.
    stmt = con.prepareStatement(queryString);
    // The recorder is set up only after the reader's connection and statement succeed. If either
    // throws, the recorder is never initialized.
    recorder.init(properties);
  }

  /**
   * Read the statistics rows and pass each one to the recorder.
   * @exception Exception if errors occur            
   */
  @Override
  public void read() throws Exception
  {
    String format = "dd-MMM-yyyy";
    DateFormat dfrmt = new SimpleDateFormat(format);

    // Columns are read by position, so the query must return nine columns in this order. Column 8
    // must be a date string and column 9 an integer.
    ResultSet rs = stmt.executeQuery();
    while(rs.next())
    {        
      String  calledService    = rs.getString(1);
      String  component        = rs.getString(2);
      String  subComponent     = rs.getString(3);
      String  metricName       = rs.getString(4);
      String  host             = rs.getString(5);
      String  recordedText     = rs.getString(6);
      String  recordedReason   = rs.getString(7);
      String  recordedDateOnly = rs.getString(8);
      // getInt yields 0 when the column is SQL NULL.
      int     recordedMetric   = rs.getInt(9);
      
      // Parsed with the default locale, so month abbreviations must be in that locale's form. The
      // result is midnight in the default time zone. A value not in the pattern throws
      // ParseException and ends read; rows already recorded stay recorded.
      Date utilDate = dfrmt.parse(recordedDateOnly);
      java.sql.Date newDate = new java.sql.Date(utilDate.getTime());
      
      recorder.record(new StatsRecord(calledService,
                                      component,
                                      subComponent,
                                      metricName,
                                      host,
                                      recordedText,
                                      recordedReason,
                                      newDate,
                                      recordedMetric));
      rowCount++;
    }
    stmt.close();
  }

  @Override
  public void finish(ArrayList log)
  {
    // The URL is read before the connection is closed below. The recorder finishes only after the
    // reader's connection is gone.
    log.add(new LabelledText("Statistics reader database", DatabaseUtils.getConnectionUrl(con)));

    NumberFormat nformat = NumberFormat.getInstance();  
    log.add(new LabelledText("Rows read", nformat.format(rowCount)));
    DbUtils.closeQuietly(con);
    recorder.finish(log);
  }

  Connection getConnection()
  {
    return con;
  }

}
