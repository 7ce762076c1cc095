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

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * The following parser deals with weblogic standard output files. Two
 * message formats are recognised.
 * 
 * <pre>
 * <Feb 20, 2012 06:21:33 AM> <----><BEA-000622>
 * </pre>
 */
public class WLSStdOutParser extends BaseFileParser
{
  /** The pattern used to match the beginning of the first type of log message.*/
  private Pattern type1mesgPattern;
 
  /** The pattern used to match the beginning of the second type of log message.*/
  private Pattern type2mesgPattern;

  /** A String identifying the date format for this type of log message. */
  private String dateFormatString;

  /** date value from the message when already extracted.*/
  private String date;
  
  /** type defined in the log message.*/
  private String type;

  /** buffer used to build up the message when scanning new messages.*/
  private StringBuffer buf;

  /** the current index of the log message within the current log file.*/
  private int index;

  /** the total number of lines within the current log file.*/
  private int lineCount;

  /** the starting position for the date. */
  private int type1dateStartPosition;
  
  /** true if the last message type processed was type 2.*/
  private boolean type2FormatFound = false;
  
  /** placeholder for a task object. */
  private Task task;

  /** an array used to map hour values.*/
  private String[] mappedHours = new String[] {" 12", " 1", " 2", 
                                               " 3", " 4", " 5", 
                                               " 6", " 7", " 8",
                                               " 9", " 10", " 11",
                                               " 12", " 1", " 2",
                                               " 3", " 4", " 5",
                                               " 6", " 7", " 8",
                                               " 9", " 10", " 11"};
  

  /**
   * The patterns and date format come from overridable methods called here. An override runs
   * before a subclass's own fields are initialised, so it must not rely on them.
   */
  public WLSStdOutParser()
  {
    type1dateStartPosition = 1;
    type1mesgPattern = Pattern.compile(getMessagePattern());
    // A type 2 header has two bracketed word fields, then a bracketed "Day Mon d h:mm:ss yyyy"
    // date. More than one space may follow the month.
    type2mesgPattern = Pattern.compile("^\\[[A-Za-z\\s]+\\]\\[[A-Za-z\\s]+\\]\\[(Sun|Mon|Tue|Wed|Thu|Fri|Sat) " +
                                       "(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec) " +
                                       "+\\d{1,2} \\d{1,2}:\\d{2}:\\d{2} \\d{4}\\].*");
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
      // Type 1 is tested first, so a line matching both patterns is handled as type 1.
      if (type1mesgPattern.matcher(line).find())
      {
        // Leaving type 2 mode means later unmatched lines are appended to this message.
        type2FormatFound = false;
        // Is there a message being processed?...
        if (date != null)
        {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                            new Source(name, entryname, "Line: " + index));
        }
        index = lineCount;
        startNewType1Message(line);
      }
      else if (type2mesgPattern.matcher(line).find())
      {
        type2FormatFound = true;
        if (date != null)
        {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                            new Source(name, entryname, "Line: " + index));
        }        
        // ps1 and ps2 bound the first bracket field, ps3 and ps4 the second. ps5 is the "]"
        // closing the date, whose "[" sits at ps4 + 1.
        int ps1 = line.indexOf("[");
        int ps2 = line.indexOf("]", ps1 + 1);
        int ps3 = line.indexOf("[", ps2 + 1);
        int ps4 = line.indexOf("]", ps3 + 1);
        int ps5 = line.indexOf("]", ps4 + 1);
        // ps4 + 6 skips "][", the three-letter day and its space. commons-lang split merges
        // repeated spaces, so the tokens are month, day, time and year.
        String[] tokens = StringUtils.split(line.substring(ps4 + 6, ps5), " ");
        String[] time = StringUtils.split(tokens[2], ":");
        int hr = Integer.parseInt(time[0]);
        // Maps 0-23 to 12-hour text with a leading space: 0 and 12 give " 12", and 18 gives " 6".
        // An hour above 23 throws ArrayIndexOutOfBoundsException.
        String hour = mappedHours[hr];
        String amPm = " AM";
        // Hours 12 to 23 are PM.
        if (hr > 11)
        {
          amPm = " PM";
        }
        // build a date like: Feb 20, 2012 6:21:33 AM
        date = tokens[0] + " " + tokens[1] + ", " + tokens[3] + hour + ":" + 
                         time[1] + ":" + time[2] + amPm;
        // The type is the first bracket field, trimmed.
        type = line.substring(ps1 + 1, ps2).trim();
        buf = new StringBuffer(100);
        // The message keeps the second bracket field with its brackets, then everything after the
        // date's closing "]".
        buf.append(line.substring(ps3, ps4 + 1) + line.substring(ps5 + 1));
        index = lineCount;
      }
      else if (buf != null)
      {
        // In type 2 mode every unmatched line becomes a record of its own, sharing the last date
        // with type "generic". The buffered message is emitted first.
        if (type2FormatFound == true)
        {
          // This is a new message.
          String previousDate = date;
          processor.process(new BasicRecord(date, type, null, null, buf.toString()),
                            new Source(name, entryname, "Line: " + index));
          date = previousDate;
          // reset the type
          type = "generic";
          buf = new StringBuffer(100);
          buf.append(line);
          index = lineCount;
        }
        else
        {
          // Fully qualified because the imported StringUtils is the commons-lang one.
          buf.append(oracle.rat.tfa.tnt.util.StringUtils.NEW_LINE + line);
        }
      }
      line = reader.readLine();
    }
    // Now finish, and save the last record, if any.
    finish(name, entryname);
    return new Renderable[] {};
  }
  
  /**
   * ps1 is the ">" closing the date. ps2 and ps3 bound the type field.
   */
  private void startNewType1Message(String line)
  {
    int ps1 = line.indexOf(">", line.indexOf("<") + 1);
    int ps2 = line.indexOf("<", ps1 + 1);
    int ps3 = line.indexOf(">", ps2 + 1);
        
    // drop a trailing time zone unless the date ends with AM/PM
    int take = 4;
    // 4 is one space plus a three-letter zone. A trailing "M" before ">" means the date ends in AM
    // or PM, and nothing is dropped.
    boolean last = "M".equals(line.substring(ps1 - 1, ps1));
    if (last == true)
    {
      take = 0;
    }
    // The date starts after the leading "<".
    date = line.substring(type1dateStartPosition, ps1 - take);
    type = line.substring(ps2 + 1, line.indexOf(">", ps2));
    buf = new StringBuffer(100);
    // The message begins two characters past the type's closing ">", skipping one separator.
    buf.append(line.substring(ps3 + 2));
    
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
    // Requires a date with AM/PM and an optional zone of up to three capitals, then "> <" and a
    // type of letters, digits or colons.
    return "^<(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec) \\d{1,2}, " +
    "\\d{4} \\d{1,2}:\\d{2}:\\d{2} (AM|PM)\\s?[A-Z]{0,3}> <[A-Za-z:0-9]+>";
  }

  /**
   * Defines the date format in the logfile. This method needs to be implemented
   * by concrete implementations.
   */
  public String getDateFormat()
  {
    // Type 2 dates are rebuilt in this form, so both header kinds share one format.
    return "MMM d, yyyy h:mm:ss aa";
  }

}
