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
 * A log parser that works with SSL request log files.
 */
public class SSLRequestLogParser extends BaseFileParser
{
  /** A placeholder for a task object. */
  private Task task;

  /** The date in the log message. */
  private String date;

  /** The type of this log message. "generic" is the default type. */
  private String type = "generic";

  /**
   * Text of the current message after its date. It is null until the first header line, so lines
   * before that header are dropped.
   */
  private StringBuffer buf;

  /** The start position of the date. */
  private int dateStartPosition = 1;

  /** The end position of the date. */
  private int dateFinishPosition = 27;

  /** number of lines in the file. */
  private int lineCount;

  /** index of the current log message. */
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
   * 
   * Reads an input stream containing the log message contents of a log file.
   * Records are passed to the message processor as they are completed.
   * 
   * @param in the inputstream containing the raw log messages.
   * @param filename the name of the file being processed. (Used for the source)
   * @param entryname the name of the archive entry, or null
   * @return an empty array.
   */
  @Override
  public Renderable[] parse(InputStream in, String filename, String entryname) throws IOException,
                                                                                      InterruptedException
  {
    String line;
    processor.setDateFormat(dateFormatString);
    // Clears state left by an earlier file so that file's last message is not emitted again. index
    // needs no reset because it is reassigned before any record uses it.
    reset();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    line = reader.readLine();
    while (line != null)
    {
      // Cancellation is checked once per line, so a cancelled task stops before the next line is
      // read.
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
          // Emits the previous message now that the next header shows it is complete. index is the
          // line number of that message's header.
          processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                            new Source(filename, entryname, "Line: " + index));
        }
        index = lineCount;
        // The header is "[" followed by "dd/MMM/yyyy:HH:mm:ss" (20 characters), a space and a
        // "+hhmm" offset (5), giving 26. The date therefore runs from 1 up to 27, offset included
        // and brackets excluded.
        date = line.substring(dateStartPosition, dateFinishPosition);
        buf = new StringBuffer(100);
        // The message starts two past the date end, skipping the closing "]" at 27 and the space
        // at 28.
        buf.append(line.substring(dateFinishPosition + 2));
      }
      else if (buf != null)
      {
        buf.append(StringUtils.NEW_LINE + line);
      }
      line = reader.readLine();
    }
    // Now finish, and save the last record, if any.
    finish(filename, entryname);
    // Records are delivered through the processor as they complete, so the returned array is
    // always empty.
    return new Renderable[] {};
  }

  /**
   * Will be called immediately before the processing of a new log file begins.
   */
  public void reset()
  {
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
      processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                        new Source(fileName, entryname, "Line: " + index));
    }
  }

  /**
   * Defines the date format in the logfile. This method needs to be implemented
   * by concrete implementations.
   */
  public String getDateFormat()
  {
    // Must describe the text cut out as the date in parse, which includes the zone offset.
    return "dd/MMM/yyyy:HH:mm:ss Z";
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
    // A header line must begin with the bracketed date and offset followed by one space. Any other
    // line continues the current message.
    return "^\\[[0-9]{2}/[A-Z]{1}[a-z]{2}/[0-9]{4}:[0-9]{2}:[0-9]{2}:[0-9]{2} [-+][0-9]{4}\\] ";
  }
}
