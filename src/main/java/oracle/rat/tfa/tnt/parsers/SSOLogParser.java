package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * a parser for SSO logs. Messages are slightly different than
 * other log message formats. The format used for messages begins
 * with the datetime stamp of the message. The next field is a
 * code representing the message type.
 * This field is surrounded by square brackets. <pre>
 * Sun Nov 10 00:00:03 EST 2013 [ERROR] (aet-1): oracle.oak.io.AbstractMessageWorker ...
 * Sun Nov 10 00:00:03 EST 2013 [ERROR] (aet-1): oracle.oak.io.AbstractMessageWorker.isNotLastPart(AbstractMessageWorker.java:257) - ombineLookup
 * ...
 * </pre>
 */
public class SSOLogParser extends BaseFileParser
{

  /**
   * A placeholder for the datestamp parsed for the current log  message
   * being processed.
   */
  private String date;

  /**
   * A placeholder for the message type parsed for the current log  
   * message being processed.
   */
  private String type;

  /**
   * A placeholder for the message  parsed for the current log  message
   * being processed. The message is built up until either complete
   * or abandoned.
   */
  private String message;

  /**
   * The current index within the file.
   */
  private int index;

  /**
   * The total number of lines in the file.
   */
  private int lineCount;

  /**
   * The start position in the datestamp field where a date can start.
   */
  private int dateStartPosition = 0;

  /**
   * Defines the date format in the logfile.
   */
  public static String DEFAULT_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

  /**
   * The pattern ends with the bracketed type and a space, so matcher.end() in parse falls on the
   * first character of the message text.
   */
  public static String NEW_MESSAGE =
        "^[Sun|Mon|Tue|Wed|Thu|Fri|Sat]+ " + // day of week
        "[Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec]+ " + // month
        "\\d{2} \\d{2}:\\d{2}:\\d{2} " + // date comp
        "[A-Z]+ \\d{4} " + // zzz and year
        "\\[[A-Z]+\\] "; // type
  
  /**
   * Compiled regex for dates with following format
   * Sun Nov 10 00:00:03 EST 2013 [ERROR] (aet-1): oracle.oak.io.AbstractMessageWorker 
   */
  private static Pattern mesgPattern = Pattern.compile(NEW_MESSAGE);
  
  /** A placeholder variable for a task object. */
  private Task task;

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
    task = theTask;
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
   * 
   * @param in the input stream where the data will come from.
   * @param name the name of the file
   * @param entryname the name of the archive entry, or null
   * @throws IOException an IO Exception occurred
   */
  @Override
  public Renderable[] parse(InputStream in, String name, String 
                            entryname) throws IOException,
                                                      InterruptedException
  {
    Matcher matcher;
    String line;

    // The processor is given the date format before any record is sent to it.
    processor.setDateFormat(DEFAULT_DATE_FORMAT);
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
      matcher = mesgPattern.matcher(line);
      if (matcher.find())
      {
        // Need to handle a new message

        // Is there a message being processed?
        if (date != null)
        {
          // Emits the previous message once the next header shows it is complete. index is the
          // line number of its header.
          processor.process(new BasicRecord(date, type, null, null,
                                            message), new Source(name,
                                                                 entryname,
                                                                 "Line: " + index));
        }
        index = lineCount;
        // The date runs from the line start to the first " [", which is text in
        // DEFAULT_DATE_FORMAT.
        date = line.substring(dateStartPosition, line.indexOf(" ["));
        // The type is the text inside the first bracket pair, such as ERROR in the class example.
        type = line.substring(line.indexOf("[") + 1, line.indexOf("]"));

        // The message text begins right after "] ". In the class example it starts with
        // "(aet-1):".
        message = line.substring(matcher.end()); 
      }
      else if (message != null)
      {
        // Continuation lines are joined with a line separator. Lines before the first header are
        // dropped because message is still null.
        message += StringUtils.NEW_LINE + line;
      }
      
      line = reader.readLine();
    }
    // Now finish, and save the last record, if any.
    finish(name, entryname);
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
    type = null;
    message = null;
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
    // Flushes the last message, which no later header will close. A file with no header line emits
    // nothing.
    if (date != null)
    {
      processor.process(new BasicRecord(date, type, null, null, message),
                        new Source(fileName, entryname, "Line: " + index));
    }
  }
}
