package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * 
 * The following parser deals with Unix system log parsers. The date
 * field is fixed length, but with the day of the month space padded
 * for single digits. The type field is not used.
 * <pre>
 * Feb 20 01:20:16 hostVM debug ntpd[2543]: ALERT: no servers reachable
 * </pre>
 */
public class UnixSystemLogParser extends BaseFileParser
{
  /** A temporary task placeholder object. */
  private Task task;

  /** The start position of the date in a file. */
  private int dateStartPosition = 0;

  /** end position of the date in a file. */
  private int dateEndPosition = 15;

  /** The date in the log message. */
  private String date;

  /** The type of this log message. "generic" is the default type. */
  private String type = "generic";

  /** A buffer to use for lines following the first line. */
  private StringBuffer buf;

  /** number of lines already processed. */
  private int lineCount;

  /** index of the first line of this message. */
  private int index;

  /** The pattern that defines the start of a new record. */
  Pattern mesgPattern = Pattern.compile(getMessagePattern());

  /**
   * Defines the date format in the logfile.
   */
  String dateFormatString = getDateFormat();

  /**
   * 
   * Sets the task that is responsible for running this parser. This method will
   * typically called be the framework to signal that this Task is running the
   * parser. If the user cancels the task this parser will be aborted.
   * 
   * @param theTask the task being run by UIManager.
   */
  @Override
  public void setTask(Task theTask)
  {
    this.task = theTask;
  }

  /**
   * 
   * Gets the current task being run by the UIManager.
   * 
   * @return the current task running.
   */
  @Override
  public Task getTask()
  {
    return task;
  }

  /**
   * A parse method. This method does the work of parsing the log fill. At the
   * end of this method (or during the process), records should be written to
   * the messageProcessor() for storage.
   * <ul>
   * <li> {@link FileSet} - the FileSet being processed.
   * <li> {@link MessageProcessor} -
   * </ul>
   * 
   * @param in the input stream where the data will come from.
   * @param filename the name of the file
   * @param entryname the name of the archive entry, or null
   * @throws IOException an IO Exception occurred
   */
  @Override
  public Renderable[] parse(InputStream in, String filename, String entryname) throws IOException,
                                                                                      InterruptedException
  {
    // Syslog lines carry no year, so the year is taken from the last-modified time of currentFile.
    Date mod = new Date(currentFile.lastModified());
    Calendar modCal = Calendar.getInstance();
    modCal.setTime(mod);
    int yearFromFile = modCal.get(Calendar.YEAR);
    // Parses the stamp-plus-year string built below so it can be compared with the modification
    // time.
    SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormat());
    String line;

    // The processor is given the date format before any record is sent to it.
    processor.setDateFormat(dateFormatString);
    reset();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    line = reader.readLine();
    while (line != null)
    {
      if ((task != null) && (task.getState() == Task.CANCELLED))
      {
        throw new InterruptedException("Interrupted");
      }
      lineCount++;
      Matcher matcher;
      matcher = mesgPattern.matcher(line);
      if (matcher.find())
      {
        // Is there a message being processed?...
        if (date != null)
        {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                            new Source(filename, entryname, "Line: " + index));
        }
        index = lineCount;
        // "MMM dd HH:mm:ss" is 3+1+2+1+8 = 15 characters. A single-digit day must be space padded
        // for these fixed positions to hold. The file's year is appended after a space.
        date = line.substring(dateStartPosition, dateEndPosition) + " " +
               yearFromFile;
        try 
        {
          Date dateFromFile = dateFormat.parse(date);
          Calendar dateFromFileCal = Calendar.getInstance();
          dateFromFileCal.setTime(dateFromFile);
          // A stamp later than the file's modification time cannot be from that year, so it is
          // moved back one year. For example, a December line in a file last modified in January
          // gets the previous year.
          if (modCal.before(dateFromFileCal))
          {
            date =
                line.substring(dateStartPosition, dateEndPosition) + " " +
                (yearFromFile - 1);
          }
        }
        catch (ParseException pe)
        {
          // keep the date with the year of the file
        }
        buf = new StringBuffer(100);
        // Message text starts at 16, after the space that follows the 15-character date. In the
        // class example this is the host name.
        buf.append(line.substring(dateEndPosition + 1));

      }
      else if (buf != null)
      {
        buf.append(StringUtils.NEW_LINE + line);
      }
      line = reader.readLine();
    }
    // Now finish, and save the last record, if any.
    finish(filename, entryname);
    return new Renderable[] {};
  }

  /**
   * Will be called immediately before the processing of a new log file begins.
   */
  public void reset()
  {
    // Must run before each file so a message left from an earlier file is not flushed into this
    // one.
    date = null;
    buf = null;
    lineCount = 0;

  }

  /**
   * Will be called after a log file has been completed processed. The state of
   * this processor should be flushed at this point. Records that have been
   * parsed may still be waiting to be written due to multi-lines log messages
   * being used.
   */
  public void finish(String fileName, String entryname)
  {
    // Is there a message being processed?...
    if (date != null)
    {
      // Flushes the last message, which no later header will close.
      processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                        new Source(fileName, entryname, "Line: " + index));
    }
  }

  /**
   * Defines the regex pattern that must be matched in order for a message to be
   * the start of a new message. This pattern is relative to the start of a line
   * as seen in a text editor. Note that this pattern may be overridden
   * by subclasses. This pattern is used to determine if this line is a new
   * message line. If so and a message has already been initialized, then the
   * current message in-process will be completed and added to the processor.
   */
  public String getMessagePattern()
  {
    // The day of month may be one or two digits after any whitespace. The rest of the line is
    // unconstrained.
    return "^(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+\\d{1,2} " +
           "\\d{2}:\\d{2}:\\d{2}.*$";
  }

  /**
   * Defines the date format in the logfile. This method needs to be implemented
   * by concrete implementations.
   */
  public String getDateFormat()
  {
    // Must describe the date string built in parse, with the year appended after the time.
    return "MMM dd HH:mm:ss yyyy";
  }
}
