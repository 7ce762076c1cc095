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
 * a parser for WebGate logs. Messages are slightly different than other log
 * message formats. A new message is a line that starts with a date and
 * carries its message type (FATAL, ERROR, WARNING, INFO, DEBUG1, DEBUG2,
 * DEBUG3 or TRACE); the lines that follow it belong to that message.
 */
public class WebGateParser extends BaseFileParser
{
  /**
   * Compiled regex for the date stamp at the start of a message.
   */
  private Pattern mesgPattern;
  
  /**
   * Finds a level word with whitespace on both sides anywhere in the line.
   */
  private Pattern typePattern;

  /**
   * Defines the date format in the logfile.
   */
  private String dateFormatString;

  /**
   * The date of the current message.
   */
  private String date;
  /**
   * Level word of the current message, such as ERROR.
   */
  private String type;

  /**
   * Current message text. It is null until the first header, so earlier lines are dropped.
   */
  private StringBuffer buf;

  /**
   * Sequence of line number in file.
   */
  private int index;

  /**
   * Contains the sequence of the line number of the last line of the chunk (in
   * this case, the line number).
   */
  private int lineCount;

  /**
   * "yyyy/MM/dd@HH:mm:ss" is 4+1+2+1+2+1+8 = 19 characters. The five-digit fraction after it is
   * left out of the date.
   */
  private int dateEndPosition = 19;
  
  private Task task;
    
  /**
   * The patterns and date format come from overridable methods called here. An override runs
   * before a subclass's own fields are initialised.
   */
  public WebGateParser()
  {
    mesgPattern = Pattern.compile(getMessagePattern());
    typePattern = Pattern.compile("\\s(FATAL|ERROR|WARNING|INFO|DEBUG1|DEBUG2|DEBUG3|TRACE)\\s");
    dateFormatString = getDateFormat();
  }
  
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
   * <ul>
   * <li>{@link FileSet} - the FileSet being processed.
   * <li>{@link MessageProcessor} -
   * </ul>
   * 
   * @param in the input stream where the data will come from.
   * @param filename the name of the file
   * @param entryname the name of the archive entry, or null
   * @throws IOException an IO Exception occurred
   */
  @Override
  public Renderable[] parse(InputStream in, String filename, String 
                            entryname) throws IOException,
                                                      InterruptedException
  {
    Matcher matcher;
    String line;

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
      // A new message needs both the leading date and a level word. A dated line without a level
      // is appended as a continuation.
      boolean dated = mesgPattern.matcher(line).find();
      matcher = typePattern.matcher(line);
      if (dated && matcher.find() == true)
      {
        // Need to handle a new message
        // Is there a message being processed?...
        if (date != null)
        {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                            new Source(filename, entryname, "Line: " + index));
        }
        index = lineCount;
        date = line.substring(0, dateEndPosition);
        // The first level word in the line is the type. The match includes the surrounding
        // whitespace, so it is trimmed.
        type = line.substring(matcher.start(), matcher.end()).trim();
        buf = new StringBuffer(100);
        // Message text starts after the whitespace that follows the level word.
        buf.append(line.substring(matcher.end()));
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
    date = null;
    type = null;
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
    if (date != null)
    {
      processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                        new Source(fileName, entryname, "Line: " + index));
    }
  }

  /**
   * Defines the regex pattern that must be matched in order for a message to be
   * the start of a new message. This pattern is relative to the start of a line
   * as seen in a text editor. Note that this pattern may be overridden
   * by subclasses.
   */
  public String getMessagePattern()
  {
    // The fraction after the seconds must be exactly five digits for a line to count as a header.
    return "^\\d{4}/\\d{2}/\\d{2}@\\d{2}:\\d{2}:\\d{2}\\.\\d{5}";
  }

  /**
   * Defines the date format in the logfile. This method needs to be implemented
   * by concrete implementations.
   */
  public String getDateFormat()
  {
    // Covers only the first 19 characters, which are kept as the date.
    return "yyyy/MM/dd@HH:mm:ss";
  }

}
