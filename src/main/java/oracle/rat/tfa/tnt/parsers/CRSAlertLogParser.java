/*
 * Groups CRS alert log lines into multi-line messages and emits each one as a BasicRecord through
 * the processor. A line that starts with a millisecond timestamp opens a message, and later lines
 * are added to it until the next such line, which first flushes the pending message. The last
 * message is flushed at end of input. Each record's type comes from the type mapper, which is
 * generic by default and pattern-based once a configuration file is set, and parse returns that
 * mapper's messages.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.ConfigurationAware;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.records.GenericRecordTypeMapper;
import oracle.rat.tfa.tnt.records.PatternMatchingRecordTypeMapper;
import oracle.rat.tfa.tnt.records.iRecordTypeMapper;
import oracle.rat.tfa.tnt.util.StringUtils;

public class CRSAlertLogParser extends BaseFileParser implements ConfigurationAware {
  
  public static final String MAP_PATTERNS_PROPERTY_PREFIX = "oracle.rat.tfa.tnt.parsers.crsalertlogparser.type.map";
  private Task task;
  private String date;

  private iRecordTypeMapper typeMapper = new GenericRecordTypeMapper();
  
  private StringBuffer buf;
  private int dateStartPosition = 0;
  /**
   * A header timestamp in the form yyyy-MM-dd HH:mm:ss.SSS is 23 characters, occupying 0 to 22, so
   * the message text starts at 24 after one separator.
   */
  private int dateFinishPosition=23; 
  private int lineCount;
  private int index;
  /**
   * True when the header line had no text after the date, so the next line is added without a
   * leading newline.
   */
  private boolean firstMessageLine;
  private Pattern mesgPattern;
  
  // For ConfigurationAware
  private Properties props;
  private File configFile;
  
  iRecordTypeMapper getTypeMapper() {
    return typeMapper;
  }
  
  public void setConfigurationProperties(Properties props) {
    this.props = props;
  }
  
  public void setConfigurationFile(File file) {
    this.configFile = file;
    // The mapper receives the properties held at this moment, so setConfigurationProperties must
    // be called first for them to reach it.
    typeMapper = new PatternMatchingRecordTypeMapper(MAP_PATTERNS_PROPERTY_PREFIX, props, configFile);
  }
  
  public Properties getConfigurationProperties() {
    return props;
  }

  public File getConfigurationFile() {
    return configFile;
  }  
  
  // For Task
  public void setTask(Task task) {
    this.task = task;
  }

  public Task getTask() {
    return task;
  }  
  
  public CRSAlertLogParser() {
    mesgPattern = Pattern.compile(getMessagePattern());
  }

  public Renderable[] parse(InputStream is, String resourceName, String resourceDetail) throws IOException, InterruptedException {
    processor.setDateFormat(getDateFormat());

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
          finishMessage(resourceName, resourceDetail);
        }
        // Keeps the 1-based line number of the header, which is later reported as the record's
        // source location.
        index = lineCount;
        date = line.substring(dateStartPosition, dateFinishPosition);
        buf = new StringBuffer(100);
        int mesgPos = dateFinishPosition + 1;
        // A header of exactly 23 characters gives mesgPos 24, which is clamped to 23 so substring
        // returns an empty string instead of throwing.
        if (mesgPos > line.length()) { // just in case date is at the end of the line
         mesgPos = line.length();
        } 
        String s = line.substring(mesgPos).trim();
        if (s.length() > 0) {
          buf.append(s);
          firstMessageLine = false;
        } else {
          firstMessageLine = true;
        }
      } else {
        // don't append to the buffer when we don't know which message type this is! 
        if (buf != null) {
          if (firstMessageLine) {
            buf.append(line);
          } else {
            buf.append(StringUtils.NEW_LINE + line);
          }
          firstMessageLine = false;
        }
      }

      line = br.readLine();
    }

    // Flushes the last message; finishMessage does nothing if no header was ever seen.
    finishMessage(resourceName, resourceDetail);
    return typeMapper.getMapperMessages();
  }

  /**
   * Clears per-stream state so a reused parser does not flush a message left from the previous
   * stream; index and firstMessageLine are overwritten by the next header.
   */
  public void reset() {
    date = null;
    buf = null;
    lineCount = 0;
  }

  public void finishMessage(String resourceName, String resourceDetail) {
    if (date != null) {
      processor.process(new BasicRecord(date, typeMapper.mapType(buf), null, null, buf.toString()),
              new Source(resourceName, resourceDetail, "Line: " + index));
    }
  }
  
  public String getDateFormat() {
    return "yyyy-MM-dd HH:mm:ss.SSS";
  }
  
  public String getMessagePattern() {
    // Only the start of the line is anchored, so any text may follow the timestamp on a header
    // line.
    return  "^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}";
  }

}
