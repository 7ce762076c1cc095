/*
 * Turns a calendar activity log, made of blocks separated by lines of dashes, into ActivityRecord
 * objects sent to the processor. Each line runs through the separator, DATE, PID, event and CLIENT
 * handlers in that order. The shared matchedLine flag lets only the first handler that recognizes
 * a line act on it. Handlers store values in fields; a separator emits the block collected so far
 * if it had a DATE line and then clears the fields. finish emits the last block at end of input.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.ActivityRecord;

public class CalendarActivityParser extends BaseFileParser {

  public static String DEFAULT_DATE_FORMAT = "EEE MMM dd HH:mm:ss yyyy";
  
  private static Pattern recordPattern = Pattern.compile("^-{10,999}$");
  private static Pattern timePattern = Pattern.compile("^DATE = .+$");
  private static Pattern pidPattern = Pattern.compile("^PID = .+$");
  private static Pattern eventPattern = Pattern.compile("^(STARTUP:|SHUTDOWN|SIGNON:|SIGNOFF:)");
  private static Pattern clientPattern = Pattern.compile("^CLIENT:");

  private Task task;
  
  /**
   * parse clears matchedLine for each line. matchedClient stays set from a CLIENT: line until
   * reset, so every later line that no earlier handler took is read as an attribute line.
   */
  boolean matchedLine;
  boolean matchedClient;
  private String pid;
  private String tid;
  private String time;
  private String event;
  private String argument;
  /**
   * Maps attribute names to values; it is created by the CLIENT: line and set back to null between
   * blocks.
   */
  private HashMap attributes;
  
  private int lineCount;
  /**
   * Line number of the separator that opened the current block, used as the record's source
   * location.
   */
  private int index;

  public void setTask(Task task) {
    this.task = task;
  }

  public Task getTask() {
    return task;
  }  
  
  public Renderable[] parse(InputStream is, String resourceName, String resourceDetail) throws IOException, InterruptedException {
    lineCount = 0;
    processor.setDateFormat(DEFAULT_DATE_FORMAT);
    reset();
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String line = br.readLine();

    while (line != null) {

      // state 3: the task has been cancelled
      if (task != null && task.getState() == Task.CANCELLED) {
        throw new InterruptedException("Interrupted");
      }

      lineCount++;

      matchedLine = false;
      parseNewRecord(line, resourceName, resourceDetail);
      parseTime(line);
      parsePid(line);
      parseEvent(line);
      parseClient(line);
      line = br.readLine();
    }

    finish(resourceName, resourceDetail);

    return new Renderable[0];
  }

  private void parseClient(String line) {
    if (!this.matchedLine) {
      if (matchedClient) {
        loadAttribute(line);
      } else {
        Matcher m = clientPattern.matcher(line);
        if (m.find()) {
          matchedLine = true;
          matchedClient = true;
          attributes = new HashMap();
          // Skips the seven characters of "CLIENT:" so an attribute can sit on the same line.
          loadAttribute(line.substring(7));
        }
      }
    }
  }

  private void loadAttribute(String line) {
    // Example: ' host="abc"' gives name "host" and value "abc". The value runs from just after the
    // first quote to one character before the line end, so the line must end with the closing
    // quote. Lines without both '=' and a quote are ignored.
    int equals = line.indexOf('=');
    int firstQuote = line.indexOf('"');
    int end = line.length();
    if (equals > -1 && firstQuote > -1) {
      String attributeName = line.substring(0, equals).trim();
      String attributeValue = line.substring(firstQuote + 1, end - 1);
      attributes.put(attributeName, attributeValue);
    }
  }

  private void parseEvent(String line) {
    if (!this.matchedLine) {
      Matcher m = eventPattern.matcher(line);
      if (m.find()) {
        // SHUTDOWN carries no argument. For the other events the argument starts two characters
        // past the colon, so "SIGNON: x" gives event SIGNON and argument x.
        if (line.startsWith("SHUTDOWN")) {
          event = "SHUTDOWN";
        } else {
          int colon = line.indexOf(':');
          event = line.substring(0, colon);
          argument = line.substring(colon + 2);
        }
        this.matchedLine = true;
      }
    }
  }

  private void parsePid(String line) {
    if (!matchedLine) {
      Matcher m = pidPattern.matcher(line);
      if (m.find()) {
        // PID = 31617846; TID = 1
        int semicolon = line.indexOf(';');
        if (semicolon > -1) {
          // "PID = " is six characters. semicolon+7 lands on the space after "TID =", which trim
          // removes, so the sample above gives pid 31617846 and tid 1.
          pid = line.substring(6, semicolon);
          tid = line.substring(semicolon + 7).trim();
        }
        matchedLine = true;
      }
    }
  }

  private void parseNewRecord(String line, String resourceName, String resourceDetail) {
    Matcher m = recordPattern.matcher(line);
    if (m.find()) {
      matchedLine = true;
      // A block without a DATE line is not emitted, and its fields are not cleared here.
      if (time != null) {
        processor.process(createRecord(), new Source(resourceName, resourceDetail, "Line: " + index));
        reset();
      }
      index = lineCount;
    }
  }

  private void parseTime(String line) {
    if (!matchedLine) {
      Matcher m = timePattern.matcher(line);
      if (m.find()) {
        // Skips the seven characters of "DATE = ".
        this.time = line.substring(7).trim();
        matchedLine = true;
      }
    }
  }

  private void reset() {
    pid = null;
    tid = null;
    time = null;
    event = null;
    argument = null;
    attributes = null;
    matchedClient = false;
  }

  private ActivityRecord createRecord() {
    ActivityRecord r = new ActivityRecord();
    r.setTimestamp(this.time);
    r.setPid(this.pid);
    r.setTid(this.tid);
    r.setEvent(this.event);
    r.setEventArgument(this.argument);
    r.setClientAttributes(attributes);
    return r;
  }

  /**
   * Emits the last block, which has no separator after it.
   */
  private void finish(String resourceName, String resourceDetail) {
    if (time != null) {
      processor.process(createRecord(), new Source(resourceName, resourceDetail, "Line: " + index));
    }
  }

}
