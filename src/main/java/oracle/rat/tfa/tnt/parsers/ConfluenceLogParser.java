/*
 * Splits a log whose entries begin with a level word and a timestamp with comma milliseconds into
 * BasicRecord messages sent to the processor. A header line flushes the pending message and starts
 * a new one, reading the level, date and text from fixed character positions. Other lines are
 * appended with a newline, and finish flushes the last message. Lines before the first header are
 * dropped.
 */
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

public class ConfluenceLogParser extends BaseFileParser {
  private Task task;
  private String date;
  private String type;
  private StringBuffer buf;
  /**
   * The positions assume the level is padded to five characters and followed by one space. The
   * level is in 0 to 4 and the date in 6 to 24 as yyyy-MM-dd HH:mm:ss, which drops the
   * milliseconds that the date format does not include.
   */
  private int dateStartPosition = 6;
  private int dateFinishPosition=25;
  private int typeStartPosition = 0;
  private int typeFinishPosition=5;
  private int lineCount;
  private int index;
  Pattern mesgPattern = Pattern.compile(getMessagePattern());
  String dateFormatString = getDateFormat();
  
  public void setTask(Task task) {
    this.task = task;
  }

  public Task getTask() {
    return task;
  }

  public Renderable[] parse(InputStream is, String resourceName, String resourceDetail) throws IOException, InterruptedException {
    processor.setDateFormat(dateFormatString);

    reset();

    BufferedReader br = new BufferedReader(new InputStreamReader(is));

    String line = br.readLine();
    while (line != null) {
      
      // state 3: the task has been cancelled
      if (task != null && task.getState() == Task.CANCELLED) {
        throw new InterruptedException("Interrupted");
      }
      
      lineCount++;
      Matcher m = mesgPattern.matcher(line);
      if (m.find()) {
        if (date != null) {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(resourceName, resourceDetail, "Line: " + index));
        }
        // The line number of this header, reported as the record's source.
        index = lineCount;
        date = line.substring(dateStartPosition, dateFinishPosition);
        type = line.substring(typeStartPosition, typeFinishPosition).trim();
        buf = new StringBuffer(100);
        // The date ends at 25 and is followed by ",SSS" and a space, so the message text starts at
        // 30.
        int mesgPosition = dateFinishPosition + 5;
        buf.append(line.substring(mesgPosition));
      } else {
        if (buf != null) {
          buf.append(StringUtils.NEW_LINE + line);
        }
      }
      line = br.readLine();
    }

    finish(resourceName, resourceDetail);

    return new Renderable[0];
  }

  public void reset() {
    date = null;
    buf = null;
    lineCount = 0;
  }

  public void finish(String resourceName, String resourceDetail) {
    if (date != null) {
      processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(resourceName, resourceDetail, "Line: " + index));
    }
  }
  
  public String getMessagePattern() {
    return  "^[A-Z]+\\s+\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3} .*";
  }
  
  public String getDateFormat() {
    return "yyyy-MM-dd HH:mm:ss";
  }
  
}
