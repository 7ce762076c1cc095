/*
 * Groups an HTTP access log in common-log layout into records, one per line that starts with an
 * IPv4 address, optionally preceded by a number, and carries a bracketed timestamp with a zone
 * offset. Following lines that do not match are appended to the open record. Each record's date is
 * the bracketed text, parsed with the matching dd/MMM/yyyy:HH:mm:ss Z format, and its text is the
 * header line with that timestamp cut out. Records go to the inherited processor, and parse
 * returns an empty array.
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

public class AccessLogParser extends BaseFileParser {

  private Task task;

  public void setTask(Task task) {
    this.task = task;
  }

  public Task getTask() {
    return task;
  }

  private String date;
  private String type = "generic";
 
  private StringBuffer buf;
  private int lineCount;
  private int index;
  private int dateStartPosition;
  private int dateFinishPosition;

  private Pattern mesgPattern;
  private String dateFormatString;
  private Pattern datePattern;
  
  /**
   * Same bracket shape as the tail of getMessagePattern, including the single spaces around it, so
   * a match is present on any header line.
   */
  private String   datePatternString = " \\[[0-9]{2}/[A-Z]{1}[a-z]{2}/[0-9]{4}:[0-9]{2}:[0-9]{2}:[0-9]{2} [-+][0-9]{4}\\] ";

  public AccessLogParser() {
    mesgPattern = Pattern.compile(getMessagePattern());
    datePattern = Pattern.compile(datePatternString);
    dateFormatString = getDateFormat();
  }

  public Renderable[] parse(InputStream is, String name, String id) throws IOException, InterruptedException {
    Matcher matcher = null;

    processor.setDateFormat(getDateFormat());

    reset();
    BufferedReader br = new BufferedReader(new InputStreamReader(is));

    for (String line = br.readLine(); line != null; line = br.readLine()) {
      if (task !=null && task.getState() == Task.CANCELLED) {
        throw new InterruptedException("Interrupted");
      }

      lineCount++;

      if (mesgPattern.matcher(line).find()) {

        if (date != null) {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(name, id, "Line: " + index));
        }

        matcher = datePattern.matcher(line);
        matcher.find();

        // start points at the leading space and end just past the trailing space, hence the
        // offsets of 2 used when cutting the date out.
        dateStartPosition = matcher.start();
        dateFinishPosition = matcher.end();
        index = lineCount;
        // the timestamp without the surrounding " [" and "] "
        date = line.substring(dateStartPosition + 2, dateFinishPosition - 2);

        buf = new StringBuffer(100);

        // Keeps the text before the bracket and the text after it, each with its adjoining space,
        // so the body reads as the original line with the timestamp removed.
        buf.append(line.substring(0, dateStartPosition + 1));

        buf.append(line.substring(dateFinishPosition - 1));

      }
      else if (buf != null) {
          buf.append(StringUtils.NEW_LINE + line);
      }
    }

    finish(name, id);

    return new Renderable[0];
  }

  public void reset() {
    
    date = null;
    buf = null;
    lineCount = 0;
  }

  /**
   * Emits the record still open at end of input, with index holding the line number where that
   * record began.
   */
  public void finish(String file, String id) {

    if (date != null) {
      processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(file, id, "Line: " + index));
    }
  }

  public String getDateFormat() {
    return "dd/MMM/yyyy:HH:mm:ss Z";
  }

  public String getMessagePattern() {
    return "^([0-9]+ |)[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+ .* \\[[0-9]{2}/[A-Z]{1}[a-z]{2}/[0-9]{4}:[0-9]{2}:[0-9]{2}:[0-9]{2} [-+][0-9]{4}\\] ";
  }
}
