package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * a parser for WebLogic logs. Messages are slightly different than
 * other log message formats. The format used for messages begins
 * with the string '####'. Lines not following this format are
 * considered to be continuation of earlier lines. Each message
 * has pairs of fields surrounded by angle brackets.
 * The first field surrounded by angle brakets is the datestamp 
 * field, followed by the message type field.
 * <pre>
 * ####<Feb 6, 2012 3:00:27 AM GMT-05:00> <Warning> <oracle.rat.tfa.webclient> <...>
 * <WebLogicServer> <[ACTIVE] ExecuteThread: '18' for que
 * ue: 'weblogic.kernel.Default (self-tuning)'> <<WLS Kernel>> <> <>
 * </pre>
 */
public class WebLogicParser extends BaseFileParser
{
  /**
   * Compiled regex for dates with following format
   * 
   * ####<Feb 6, 2012 3:00:27 AM GMT-05:00>
   */
  private Pattern mesgPattern;

  /**
   * Defines the date format in the logfile.
   */
  private String dateFormatString;

  /**
   * The date of the current message.
   */
  private String date;
  /**
   * Text of the second angle-bracket field, such as Warning.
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
   * Skips the five characters of "####<".
   */
  private int dateStartPosition = 5;
  
  private Task task;
  
  /**
   * The pattern and date format come from overridable methods called here. An override runs before
   * a subclass's own fields are initialised.
   */
  public WebLogicParser()
  {
    mesgPattern = Pattern.compile(getMessagePattern());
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
   * @param name the name of the file
   * @param entryname the name of the archive entry, or null
   * @throws IOException an IO Exception occurred
   */
  @Override
  public Renderable[] parse(InputStream in, String name, String entryname) throws IOException,
                                                                                      InterruptedException
  {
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
      // Every line starting with "####<" opens a message. Everything else is a continuation.
      if (mesgPattern.matcher(line).find())
      {
        handleLineTypeOne(name, entryname, line);
      }
      else
      {
        handleLineTypeTwo(line);
      }
      line = reader.readLine();
    }
    // Now finish, and save the last record, if any.
    finish(name, entryname);
    return new Renderable[] {};
  }

  /**
   * Before the first header buf is null, and the line is dropped.
   */
  private void handleLineTypeTwo(String line)
  {
    if (buf != null)
    {
      buf.append(StringUtils.NEW_LINE + line);
    }
  }

  /**
   * Emits the previous message, then starts a new one whose index is this line.
   */
  private void handleLineTypeOne(String name, String entryname, 
                                 String line)
  {
    // Is there a message being processed?...
    if (date != null)
    {
      processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                        new Source(name, entryname, "Line: " + index));
    }
    index = lineCount;
    startNewMessage(line);
  }
  
  private void startNewMessage(String line)
  {
    // ps1 is the ">" closing the date field. ps2 and ps3 bound the type field.
    int ps1 = line.indexOf(">", line.indexOf("<") + 1);
    int ps2 = line.indexOf("<", ps1 + 1);
    int ps3 = line.indexOf(">", ps2 + 1);
    date = line.substring(dateStartPosition, ps1);
    // This ">" is the same position as ps3.
    type = line.substring(ps2 + 1, line.indexOf(">", ps2));
    buf = new StringBuffer(100);
    // The message begins after the type's ">" and one space. In the class example it starts with
    // the "<oracle.rat.tfa.webclient>" field.
    buf.append(line.substring(ps3 + 2));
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
    // Is there a message being processed?...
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
   * by subclasses. This pattern is used to determine if this line is a new
   * message line. If so and a message has already been initialized, then the
   * current message in-process will be completed and added to the processor.
   */
  public String getMessagePattern()
  {
    return "^####<";
  }

  /**
   * Defines the date format in the logfile. This method needs to be implemented
   * by concrete implementations.
   */
  public String getDateFormat()
  {
    // Must match the date text kept by startNewMessage, which includes the AM/PM marker and the
    // zone.
    return "MMM dd, yyyy hh:mm:ss aa zzz";
  }

}
