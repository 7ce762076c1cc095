/*
 * Groups database alert log lines into messages, each opened by a line that holds only a timestamp
 * in one of two forms, and emits them as BasicRecord objects typed by the record type mapper. A
 * header flushes the pending message, records its line number and converts its date to the single
 * format given to the processor. The lines that follow form the message body, joined by newlines.
 * The last message is flushed at end of input, and parse returns the mapper's messages.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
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

public class DBAlertLogParser extends BaseFileParser implements ConfigurationAware {
  
  public static final String MAP_PATTERNS_PROPERTY_PREFIX = "oracle.rat.tfa.tnt.parsers.dbalertlogparser.type.map";
  private Task task;
  /**
   * Set to 4 in the constructor to drop the weekday and its space, so a header shaped "EEE MMM dd
   * HH:mm:ss yyyy" keeps "MMM dd HH:mm:ss yyyy", which matches getDateFormat.
   */
  private int dateStartPosition;
  private String date;

  private iRecordTypeMapper typeMapper = new GenericRecordTypeMapper();
  
  private StringBuffer buf;
  private int lineCount;
  private int index;
  /**
   * True until the first body line is added, so that line gets no leading newline.
   */
  private boolean firstMessageLine;

  private String dateFormatString;
  
  private Pattern mesgPattern;
  private Pattern mesgPattern2;
  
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
  
  public DBAlertLogParser() {
    dateStartPosition = 4;
    mesgPattern = Pattern.compile(getMessagePattern());
    mesgPattern2 = Pattern.compile(getMessagePattern2());
    dateFormatString = getDateFormat();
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
      // m2 is tested only when the first form does not match.
      Matcher m2 = mesgPattern2.matcher(line);
      if (m.find()) {
        if (date != null) {
          finishMessage(resourceName, resourceDetail);
        }
        index = lineCount;
        // Once the weekday is cut off, the first form already matches the processor's date format.
        date = line.substring(dateStartPosition);
        buf = new StringBuffer(100);
        firstMessageLine = true;
      } else if (m2.find()) {
        if (date != null) {
          finishMessage(resourceName, resourceDetail);
        }
        index = lineCount;
        // ISO-style headers are rewritten into the same format, so one date format covers both
        // forms.
        date = getDateInFormat1(line);
        buf = new StringBuffer(100);
        firstMessageLine = true;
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

    finishMessage(resourceName, resourceDetail);
    return typeMapper.getMapperMessages();
  }

  public void reset() {
    date = null;
    buf = null;
    firstMessageLine = false;
    lineCount = 0;
  }

  public void finishMessage(String resourceName, String resourceDetail) {
    if (date != null) {
      processor.process(new BasicRecord(date, typeMapper.mapType(buf), null, null, buf.toString()),
              new Source(resourceName, resourceDetail, "Line: " + index));
    }
  }
  
  /**
   * Both header patterns are anchored at start and end, so a timestamp followed by other text on
   * the same line counts as a body line.
   */
  public String getMessagePattern() {
    return  "^(Sun|Mon|Tue|Wed|Thu|Fri|Sat) (Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4}$";
  }
  
  public String getMessagePattern2() {
    return  "^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d+\\W\\d{2}:\\d{2}$";
  }
  
  public String getDateInFormat1(String line) {
	  // parse reads from the start of the line and ignores the fractional seconds and offset after
	  // the seconds field. Parsing and formatting use the same object and therefore the same time
	  // zone, so the clock fields carry over unchanged.
	  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	  String elfRepresentation = null;
	  
	  try {
	    Date date = dateFormat.parse(line);
	    dateFormat.applyPattern("MMM dd HH:mm:ss yyyy");
	    elfRepresentation =  dateFormat.format(date);
	  } catch (Exception e) {
	    // When parsing fails, the header still opens a message, with an empty date string.
	    e.printStackTrace();
	    return "";
	  } 
	 
	return elfRepresentation; 
  }
  
  public String getDateFormat() {
    return "MMM dd HH:mm:ss yyyy";
  }
  
}
