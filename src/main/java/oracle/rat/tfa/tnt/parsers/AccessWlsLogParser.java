/*
 * Splits an access log with yyyy-MM-dd HH:mm:ss stamps into records, starting a new record at each
 * line that begins with such a stamp and later contains GET, POST or HEAD. Any other line,
 * including one with a stamp but none of those methods, is appended to the current record. The
 * record date is rebuilt from fixed columns, and the body is the rest of the header line after the
 * stamp. Finished records go to the processor, with finish emitting the last one.
 */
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

public class AccessWlsLogParser extends BaseFileParser
{

  private Task task;

  public void setTask(Task task)
  {
    this.task = task;
  }

  public Task getTask()
  {
    return task;
  }

  private String date;
  private String type = "generic";

  private StringBuffer buf;
  private int lineCount;
  private int index;
  /**
   * Column just past the seconds: the date fills columns 0 to 9, one separator sits at column 10
   * and the time fills columns 11 to 18.
   */
  private int dateFinishPosition = 19;

  private Pattern mesgPattern;
  private String dateFormatString;

  public AccessWlsLogParser()
  {
    mesgPattern = Pattern.compile(getMessagePattern());
    dateFormatString = getDateFormat();
  }

  public Renderable[] parse(InputStream is, String name, String id) throws IOException, InterruptedException
  {
    processor.setDateFormat(getDateFormat());

    reset();
    BufferedReader br = new BufferedReader(new InputStreamReader(is));

    int offset;

    for (String line = br.readLine(); line != null; line = br.readLine())
    {
      if (task != null && task.getState() == Task.CANCELLED)
      {
        throw new InterruptedException("Interrupted");
      }

      lineCount++;

      if (mesgPattern.matcher(line).find())
      {
        if (date != null)
        {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(name, id, "Line: " + index));
        }

        index = lineCount;
        // The separator at column 10 is replaced by one space, so a tab between date and time
        // still yields a string matching getDateFormat.
        date = line.substring(0, 10) + " " + line.substring(11, dateFinishPosition);

        buf = new StringBuffer(100);

        /*
         * If the time is followed by a fractional part such as .424, skip it
         * together with the following separator; otherwise skip just the
         * single separator character.
         */
        
        offset = 1;
        if (line.substring(dateFinishPosition).startsWith("."))
        {
          offset = 5;
        }

        // For a header whose stamp is followed by .424, a space and then GET, the body starts at
        // column 24 with GET; without a fraction it starts at column 20.
        buf.append(line.substring(dateFinishPosition + offset));
      }
      else if (buf != null)
      {

        // Lines before the first header are dropped while buf is still null.
        buf.append(StringUtils.NEW_LINE + line);
      }
    }

    finish(name, id);

    return new Renderable[0];
  }

  public void reset()
  {

    date = null;
    buf = null;
    lineCount = 0;
  }

  public void finish(String file, String id)
  {

    if (date != null)
    {
      processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(file, id, "Line: " + index));
    }
  }

  /*
   * Date time looks like 2015-09-28 19:41:04
   */

  public String getDateFormat()
  {
    return "yyyy-MM-dd HH:mm:ss";
  }

  /*
   * A record begins with a yyyy-MM-dd HH:mm:ss timestamp and contains a GET,
   * POST or HEAD request.
   */

  public String getMessagePattern()
  {
    return "^\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}.*(GET|POST|HEAD)";
  }

}
