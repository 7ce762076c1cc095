/*
 * Writes statistics records as rows of the recorded_statistics table, through one prepared insert
 * statement made in init. Calls must come in the order init, then record for each row, then
 * finish. If the stats.recorder.servername property is absent, init opens nothing, every record is
 * counted as skipped, and finish logs only a warning. Otherwise each failed insert adds to a
 * per-message error counter and the errored count, and finish commits once, closes the connection
 * and appends the database URL, the distinct errors, the elapsed time and any nonzero skipped or
 * errored counts to the log.
 */
package oracle.rat.tfa.tnt.recorders;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.driver.OraclePreparedStatement;
import oracle.rat.tfa.tnt.HashCounter;
import oracle.rat.tfa.tnt.LabelledText;
import oracle.rat.tfa.tnt.records.StatsRecord;
import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.FormatUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

import org.apache.commons.dbutils.DbUtils;

/**
 * This is the default recorder of StatsRecords into a database.
 * Rows are inserted into the recorded_statistics table with the columns service, component,
 * sub_component, metric_name, host, recorded_metric, recorded_dateonly, recorded_text and recorded_reason.
 */
public class DefaultStatsRecorder implements Recorder
{
  /**
   * Label and text of the single log entry that finish adds when no server name was configured.
   */
  public static final String WARNING_STATS_SKIPPED_LABEL = "Statistics recording skipped";
  public static final String WARNING_STATS_SKIPPED_TEXT = "WARNING! stats.recorder.servername property not specified in configuration file.";
  
  // Instance variables
  private String         dbServerName = null;
  /**
   * Records rejected before any insert is tried, because the record is null or the connection or
   * statement was never set up.
   */
  private int            skipCount = 0;
  private int            errCount = 0;
  /**
   * Set at the start of init, before the connection is opened, so the elapsed time also covers
   * connecting.
   */
  private long           startDBTime = 0;
  private long           elapsedDBTime = 0;
  private Connection     con = null;
  private OraclePreparedStatement     psmt = null;
  /**
   * Keyed by the exception's toString text, so repeats of the same error share one entry and one
   * count.
   */
  private HashCounter    errors = new HashCounter();

  void finishMessages(ArrayList log)
  {
    if(con != null)
    {
      log.add(new LabelledText("Statistics recorder database", DatabaseUtils.getConnectionUrl(con)));
      // Until this runs, getElapsedTime returns 0; it stays 0 when no connection was made.
      elapsedDBTime = System.currentTimeMillis() - startDBTime;
      try
      {
        // All inserts are committed here in one call; a failed commit only adds to the error
        // counter, and the connection is closed either way.
        con.commit();
      }
      catch(SQLException e)
      {
        errors.increment(e.toString());
      }
      DbUtils.closeQuietly(con);
    }
    // These run even when con is null, so an error from a failed init still reaches the log.
    addDatabaseErrorMessages(log);
    log.add(new LabelledText("Elapsed database time", StringUtils.getPrettyTime(getElapsedTime())));
    addCountMessage(log, "Skipped", getSkippedRecordCount());
    addCountMessage(log, "Errored", getErroredRecordCount());
  }

  Connection getConnection()
  { return con; }

  private void addDatabaseErrorMessages(ArrayList log)
  {
    // Each distinct error text yields one entry; the same failure seen 5 times gives one line
    // reporting 5 occurrences.
    for(Iterator i = errors.keySet().iterator(); i.hasNext(); )
    {
      String errMsg = (String)i.next();
      log.add(new LabelledText("Database error" + " (" + FormatUtils.getIndentedCommaInt(errors.getCount(errMsg), 0) + " occurrences)", errMsg));
    }
  }

  /**
   * Number of distinct database errors seen.
   */
  @Override
  public int getErrorHashCounterSize()
  { return errors.size(); }

  private void addCountMessage(ArrayList log, String recordTypePrefix, int recCount)
  {
    // Zero counts add nothing to the log.
    if(recCount > 0)
      log.add(new LabelledText(recordTypePrefix + " statistics rows", FormatUtils.getIndentedCommaInt(recCount, 14)));
  }

  /**
   * Initialize the recorder.
   * @param properties the configuration information for the recorder
   */
  @Override
  public void init(Properties properties)
  {
    dbServerName = properties.getProperty("stats.recorder.servername");
    if(dbServerName == null)
      return;

    try
    {
      startDBTime = System.currentTimeMillis();
      con = DatabaseUtils.getConnection(properties, "stats.recorder");

      String sqlcode = "insert into recorded_statistics (service, component, sub_component, metric_name, host, recorded_metric, " + 
                       "recorded_dateonly, recorded_text, recorded_reason) values (?,?,?,?,?,?,?,?,?)";
      // The cast needs the Oracle JDBC driver, or a ClassCastException is thrown here.
      psmt = (OraclePreparedStatement)con.prepareStatement(sqlcode);
    }
    catch(SQLException e)
    {
      // The failure is only counted, so init returns normally with con or psmt still null, and
      // record then skips every record.
      errors.increment(e.toString());
    }
  }

  /**
   * Insert the record into the statistics table, or count it as skipped if the recorder is not set up.
   * @param statsRecord the record to write
   */
  @Override
  public void record(StatsRecord statsRecord)
  {
    if ((statsRecord != null) && (dbServerName != null) && (con != null) && (psmt != null))
    {
      try
      {
        // Parameter numbers follow the column order in the insert, so a change to the SQL needs
        // matching changes here.
        psmt.setString(1, statsRecord.getService());
        psmt.setString(2, statsRecord.getComponent());
        psmt.setString(3, statsRecord.getSubComponent());
        psmt.setString(4, statsRecord.getMetricName());
        psmt.setString(5, statsRecord.getHost());
        psmt.setInt(6, statsRecord.getRecordedMetric());
        psmt.setDate(7, statsRecord.getRecordedDate());
        psmt.setString(8, statsRecord.getRecordedText());
        psmt.setString(9, statsRecord.getRecordedReason());
        psmt.executeUpdate();
      }
      catch(SQLException e)
      {
        errors.increment(e.toString());
        errCount++;
        Logger logger = Logger.getLogger("oracle.rat.tfa.tnt.recorders.DefaultStatsRecorder");
        // Log the error and the record that failed to load
        logger.finer(e.toString());
        // The failing record is logged only at FINER level, so it shows only when that logger is
        // set that fine.
        logger.finer(statsRecord.toString());
      }
    }
    else
      skipCount++;
  }

  /**
   * Commit, close the connection and append summary messages.
   */
  @Override
  public void finish(ArrayList log)
  {
    // With no server name, finishMessages is not called, so the skipped count gathered by record
    // is not logged.
    if(dbServerName == null)
      log.add(new LabelledText(WARNING_STATS_SKIPPED_LABEL, WARNING_STATS_SKIPPED_TEXT));
    else
      finishMessages(log);
  }

  @Override
  public long getElapsedTime()
  { return elapsedDBTime; }

  @Override
  public int getSkippedRecordCount()
  { return skipCount; }

  @Override
  public int getErroredRecordCount()
  { return errCount; }

}
