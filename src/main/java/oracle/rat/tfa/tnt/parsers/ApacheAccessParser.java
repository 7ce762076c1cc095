/*
 * Parses Apache-style access log lines into AccessRecord objects and hands each one to the
 * processor with the resource and its 1-based line number. parseLine moves a single cursor, index,
 * through the trimmed line, calling the space, bracket and quote field readers in a fixed order;
 * each reader consumes its field and the separator after it. Lines that raise
 * IllegalStateException are logged at finest level and skipped. parse returns an empty array
 * because all output goes through the processor.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.AccessRecord;

public class ApacheAccessParser extends BaseFileParser {

  /**
   * Matches a double-quoted string in which a backslash escapes the next character, so an escaped
   * quote inside a request or user agent does not end the field.
   */
  public final static String DOUBLE_QUOTE_REGEX = "\"[^\"\\\\]*(\\\\.[^\"\\\\]*)*\"";
  public static String DEFAULT_DATE_FORMAT = "dd/MMM/yyyy:HH:mm:ss Z";

  private Pattern pattern = Pattern.compile(DOUBLE_QUOTE_REGEX);
  /**
   * Cursor and line are shared by the field readers and reset by parseLine, so one instance must
   * not parse two lines at once.
   */
  private int index;
  private String logline;
  private Task task;

  public void setTask(Task task) {
    this.task = task;
  }

  public Task getTask() {
    return task;
  }

  public Renderable[] parse(InputStream is, String resourceName, String resourceDetail) throws IOException, InterruptedException {
    Logger logger = Logger.getLogger("oracle.rat.tfa.tnt.parsers.ApacheAccessParser");
    int i = 0;
    processor.setDateFormat(DEFAULT_DATE_FORMAT);
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String line = br.readLine();

    while (line != null) {
     
      // state 3: the task has been cancelled
      if (task != null && task.getState() == Task.CANCELLED) {
        throw new InterruptedException("Interrupted");
      }
      
      i++;
      try {
        AccessRecord record = parseLine(line);
        processor.process(record, new Source(resourceName, resourceDetail, "Line: " + i));
      } catch (IllegalStateException e) {
        logger.finest(e + " parsing line: "  + line);
      }
      line = br.readLine();
    }
    return new Renderable[0];
  }

  public AccessRecord parseLine(String logline) {
    this.logline = logline.trim();
    this.index = 0;
    AccessRecord r = new AccessRecord();
    // Reads follow the log layout: host, log name, user, [timestamp], "request", status, bytes,
    // then optional "referer" "user agent" and a trailing elapsed time.
    r.setHost(getNextSpaceDelimitedField());
    r.setLogName(getNextSpaceDelimitedField());
    r.setUser(getNextSpaceDelimitedField());
    r.setTimestamp(getNextBracketDelimitedField());
    r.setRequest(getNextQuoteDelimitedField());
    r.setStatus(getNextSpaceDelimitedField());
    r.setBytes(getNextSpaceDelimitedField());
    // If the referer has no quoted match, the user agent is not read, and the elapsed time is read
    // from where the cursor stopped after bytes.
    try {
      r.setReferer(getNextQuoteDelimitedField());
      r.setUserAgent(getNextQuoteDelimitedField());
    } catch (IllegalStateException e) {
      // these fields are optional
    }
    r.setElapsedTime(getNextSpaceDelimitedField());
    return r;
  }

  private String getNextSpaceDelimitedField() {
    String field = null;
    int i = logline.indexOf(' ', index);
    if (i == -1) {
      if (this.index > logline.length()) {
        return null;
      }
      field = logline.substring(index);
      this.index = logline.length();
    } else {
      field = logline.substring(index, i);
      index = i + 1;
    }
    return field;
  }
  
  private String getNextBracketDelimitedField() {
    int openBracket = logline.indexOf('[', index);
    int closeBracket = logline.indexOf(']', index);
    if (openBracket == -1 || closeBracket == -1 || closeBracket < openBracket) {
      throw new IllegalStateException("openBracket: " + openBracket + " closeBracket: " + closeBracket);
    }
    // Skips the closing bracket and the one space after it, so the cursor lands on the quote that
    // opens the request.
    this.index = closeBracket + 2;
    return logline.substring(openBracket + 1, closeBracket);
  }

  private String getNextQuoteDelimitedField() {
    // find searches the rest of the line, so text before the next quoted string is skipped.
    // start+1 and end-1 drop the quotes, and one more character, the separator, is consumed when
    // the line continues.
    Matcher m = pattern.matcher(logline.substring(index));
    if (m.find()) {
      String field = logline.substring(index).substring(m.start() + 1, m.end() - 1);
      this.index += m.end();
      if (index < logline.length()) index++;
      return field;
    }    
    throw new IllegalStateException("no quote match: " + logline.substring(index));
  }
  
}
